/*
 * Tells its UIHandler to render the help content when initialize is called; it keeps no other
 * state.
 */
package be.jalrato.athena.app.core.controller;

import be.jalrato.athena.framework.core.controller.BaseController;

public class HelpController extends BaseController {

    private UIHandler uiHandler;

    public HelpController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void initialize() {
        uiHandler.renderContent();
    }

    public interface UIHandler {

        void renderContent();
    }
}
