package be.jalrato.athena.app.ui.activity;

import android.content.Intent;
import android.net.Uri;

import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.framework.ui.activity.BaseActivity;

/**
 * <p>During the oauth login we have to provide a deep link which will call this activity to
 * start back up. This activity checks if there were additional data sent with this deep link and caches the login
 * authorization code.</p>
 */
public class DeepLinkLoginActivity extends BaseActivity {
    @Override
    public void onCreate() {
        // Null when the activity starts without a link Uri.
        Uri data = getIntent().getData();
        if (data != null) {
            // getQueryParameter returns null when the link has no "code", so the cached value can
            // be null.
            Cache.put(Key.AUTHORIZATION_CODE, data.getQueryParameter("code"));
        }

        // CLEAR_TASK with NEW_TASK makes WelcomeActivity the only activity, so back never returns
        // to this one or to the login page.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
