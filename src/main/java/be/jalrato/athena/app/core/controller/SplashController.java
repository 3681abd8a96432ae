/*
 * Picks the start screen from stored login state: initialize renders the main screen when the
 * database holds a User, which logout clears, and the welcome screen otherwise.
 */
package be.jalrato.athena.app.core.controller;

import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.framework.core.controller.BaseController;
import be.jalrato.athena.framework.core.database.DatabaseManager;

public class SplashController extends BaseController {

    private UIHandler uiHandler;

    public SplashController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void initialize() {
        User user = DatabaseManager.getInstance().queryFirst(User.class);

        if (user != null) {
            uiHandler.renderMain();
        }
        else {
            uiHandler.renderWelcome();
        }
    }

    public interface UIHandler {

        void renderMain();

        void renderWelcome();

    }

}
