/*
 * Covers the welcome screen and browser sign-in. It checks the first-launch popup and its
 * FIRST_LAUNCH setting. It then follows the round trip from Continue through the stub's authorize
 * redirect, DeepLinkLoginActivity and back to WelcomeActivity, which exchanges the code and opens
 * the bookshelf. Last come the three login error dialogs.
 */
package be.jalrato.athena;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.service.authentication.Auth;
import be.jalrato.athena.app.ui.activity.DeepLinkLoginActivity;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.activity.WelcomeActivity;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTest {

    /**
     * The welcome text with a tappable link, and the first-launch popup until its OK.
     */
    @Test
    public void firstLaunchPopupIsShownUntilConfirmed() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        TextView content = welcome.findViewById(R.id.textview_content);
        // The welcome text must carry exactly one URLSpan, the tappable link.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class).length);
        assertEquals(string(R.string.welcome_popup_text), dialogMessage());

        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming stores FIRST_LAUNCH as false, which is why the second launch below shows no
        // dialog.
        assertFalse(SystemSettings.get(SystemSetting.FIRST_LAUNCH, Boolean.class));

        launch(WelcomeActivity.class);
        assertNull(dialogMessage());
    }

    /**
     * Continue opens the sign-in page; its redirect reaches the app, which exchanges the
     * code, stores the user and opens the bookshelf with the user's publications.
     */
    @Test
    public void continueSignsInThroughTheBrowser() throws Exception {
        click(launch(WelcomeActivity.class).findViewById(R.id.btn_continue));
        Intent browser = nextStartedActivity();
        // Continue starts an intent whose data is the authorization URL, for a browser to open.
        assertEquals(Auth.AUTHORIZATION_URL, browser.getData());

        // The deep link is the redirect built from the browser's URL. The stub issues that
        // redirect as redirect_uri with a code parameter added.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect(browser.getDataString())));
        launch(DeepLinkLoginActivity.class, deepLink);
        Intent welcome = nextStartedActivity();
        // DeepLinkLoginActivity does not sign in itself; it hands the user on to WelcomeActivity.
        assertStarted(WelcomeActivity.class, welcome);

        launch(WelcomeActivity.class, welcome);
        // The code exchange answers in the background, so the test waits until a user row exists
        // before it expects MainActivity.
        waitFor(() -> DatabaseManager.getInstance().queryFirst(User.class) != null);
        Intent main = nextStartedActivity();
        assertStarted(MainActivity.class, main);
        RecyclerView shelf = shelf(launch(MainActivity.class, main));
        // The stub turns each catalogue.json entry into one publication, so the expected count of
        // 4 must follow that file.
        waitFor(() -> shelf.getAdapter() != null && shelf.getAdapter().getItemCount() == 4);
    }

    /**
     * Login errors: offline, no browser, and a code the server refuses.
     */
    @Test
    public void loginErrorsAreShown() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);

        // The network info returned here is kept so that it can be restored before the next case.
        NetworkInfo network = goOffline();
        click(welcome.findViewById(R.id.btn_continue));
        assertEquals(string(R.string.error_login_no_internet), dialogMessage());

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, as with a device without a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(welcome.findViewById(R.id.btn_continue));
        assertEquals(string(R.string.error_login_no_activity_message), dialogMessage());

        // The stub never issued this code, so codes.remove finds nothing and the exchange gets 400
        // invalid_grant. No user may be stored. Launching WelcomeActivity with a cached code
        // starts the exchange, as in the deep-link path.
        Cache.put(Key.AUTHORIZATION_CODE, "never-issued");
        launch(WelcomeActivity.class);
        waitFor(() -> string(R.string.error_login_failed).equals(dialogMessage()));
        assertTrue(DatabaseManager.getInstance().isTableEmpty(User.class));
    }
}
