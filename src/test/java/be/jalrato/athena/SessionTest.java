/*
 * Runs token failures against the stub server and checks how the app reacts. An expired access
 * token (401 on the bookshelf) is refreshed and the new pair is stored. A refused refresh, or a
 * revoked session (500), empties the user and publication tables and starts the welcome screen.
 */
package be.jalrato.athena;

import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.service.ServiceManager;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.activity.WelcomeActivity;
import be.jalrato.athena.framework.core.database.DatabaseManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {

    /**
     * An expired access token (HTTP 401) is refreshed once, stored, and the feed retried.
     */
    @Test
    public void expiredAccessTokenIsRefreshedAndTheShelfLoads() throws Exception {
        User user = signIn();
        // Sets the expiry of every session the stub holds to now. The stub answers 401 once now is
        // not before the expiry, so the next bookshelf request fails as expired.
        stub.expireAccessTokens();

        bookshelf();
        User stored = DatabaseManager.getInstance().queryFirst(User.class);
        // Both stored tokens differ from the signed-in pair, so the pair from the refresh, not the
        // old one, reached the database.
        assertNotEquals(user.getAccessToken(), stored.getAccessToken());
        assertNotEquals(user.getRefreshToken(), stored.getRefreshToken());
    }

    /**
     * A refused refresh, or a session the server no longer knows (HTTP 500), wipes the user and
     * the publications and returns to Welcome.
     */
    @Test
    public void refusedRefreshAndUnknownSessionLogOut() throws Exception {
        User user = signIn();
        // Spends the refresh token that signIn returned. The stub deletes a refresh token when it
        // is used, so a later refresh with that token gets 400 invalid_grant.
        ServiceManager.getInstance().refreshTokens(user).blockingGet();
        stub.expireAccessTokens();
        launch(MainActivity.class);
        waitFor(() -> DatabaseManager.getInstance().isTableEmpty(User.class));
        assertStarted(WelcomeActivity.class, nextStartedActivity());

        user = signIn();
        MainActivity main = bookshelf();
        // The stub's logout removes both tokens of the session, so the refresh below meets 500
        // Unknown token rather than 401.
        assertEquals(200, post("login/logout", "", "access_token=" + user.getAccessToken()).getResponseCode());
        shadowOf(main).clickMenuItem(R.id.menu_option_refresh);
        waitFor(() -> DatabaseManager.getInstance().isTableEmpty(User.class));
        assertTrue(DatabaseManager.getInstance().isTableEmpty(Publication.class));
        assertStarted(WelcomeActivity.class, nextStartedActivity());
    }
}
