/*
 * Checks the splash routing: with no signed-in user SplashActivity starts WelcomeActivity, and
 * after signIn a second launch starts MainActivity.
 */
package be.jalrato.athena;

import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.activity.SplashActivity;
import be.jalrato.athena.app.ui.activity.WelcomeActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void splashOpensWelcomeWithoutUserAndBookshelfWithUser() throws Exception {
        launch(SplashActivity.class);
        assertStarted(WelcomeActivity.class, nextStartedActivity());

        signIn();
        launch(SplashActivity.class);
        assertStarted(MainActivity.class, nextStartedActivity());
    }
}
