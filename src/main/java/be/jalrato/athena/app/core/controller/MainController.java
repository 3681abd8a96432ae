/*
 * Holds the UIHandler for the main screen; its init and initialize bodies are empty and UIHandler
 * declares no methods.
 */
package be.jalrato.athena.app.core.controller;

import be.jalrato.athena.framework.core.controller.BaseController;

public class MainController extends BaseController {

    private UIHandler uiHandler;

    public MainController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    private void init() {

    }

    public void initialize() {

    }

    public interface UIHandler {

    }
}
