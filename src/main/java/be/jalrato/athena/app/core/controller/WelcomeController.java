/*
 * Runs the welcome screen on top of AuthenticationController's login flow. The first-launch flag
 * is read from settings at construction, and initialize renders the content plus, on first launch,
 * a first-time view. next starts the login, and onLoginSuccess moves to the main screen.
 */
package be.jalrato.athena.app.core.controller;

import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;
import be.jalrato.athena.framework.core.general.Action;

public class WelcomeController extends AuthenticationController {

    private WelcomeController.UIHandler uiHandler;

    private boolean isFirstLaunch;

    public WelcomeController(WelcomeController.UIHandler uiHandler) {
        super(uiHandler);

        this.uiHandler = uiHandler;

        init();
    }

    @Override
    public void initialize() {
        super.initialize();

        uiHandler.renderContent();

        if (isFirstLaunch) {
            uiHandler.renderFirstTime(() -> {
                // The flag is cleared in memory and in settings only when the first-time view
                // invokes this action, so until then each initialize shows that view again.
                isFirstLaunch = false;

                SystemSettings.set(SystemSetting.FIRST_LAUNCH, isFirstLaunch);
            });
        }
    }

    public void next() {
        requestLogin();
    }

    private void init() {
        isFirstLaunch = SystemSettings.get(SystemSetting.FIRST_LAUNCH, Boolean.class);
    }

    @Override
    protected void onLoginSuccess(User user) {
        uiHandler.renderMain();
    }

    public interface UIHandler extends AuthenticationController.UIHandler {

        void renderMain();

        void renderContent();

        void renderFirstTime(Action action);

    }

}
