/*
 * Shows a cached Publication in a WebView driven by a native bridge and keeps the screen in
 * immersive full-screen. onCreate reads the publication from Cache, and renderReader opens its
 * first resource as a file descriptor. renderReader then attaches console, streamer and
 * view-controller channels to the bridge and loads the bundled index.html. The publicationLoaded
 * flag becomes true once the view controller reports settings. It survives recreation through the
 * saved-state bundle and decides whether Back goes to the reader or to the activity.
 */
package be.jalrato.athena.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.ui.activity.topical.TopicalActivity;
import be.jalrato.athena.app.ui.dialogs.Dialogs;
import be.jalrato.athena.colibrio.io.ParcelFileDescriptorRandomAccessDataSource;
import be.jalrato.athena.colibrio.nativebridge.ColibrioWebViewClient;
import be.jalrato.athena.colibrio.nativebridge.NativeBridge;
import be.jalrato.athena.colibrio.nativebridge.channel.console.ConsoleNativeChannel;
import be.jalrato.athena.colibrio.nativebridge.channel.publicationstreamer.PublicationStreamerNativeChannel;
import be.jalrato.athena.colibrio.nativebridge.channel.readingsystemviewcontroller.ReadingSystemViewControllerNativeChannel;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Renders the publication in a web view in full-screen mode. Instead of the Activity fullscreen property,
 * system ui flags are used to hide the status bar and navigation bar in immersive sticky mode.
 */
public class ReaderActivity extends TopicalActivity {

    /**
     * Bundle key under which publicationLoaded is saved and restored.
     */
    private static final String PUBLICATION_LOADED_KEY = "bookLoadedStateKey";
    /**
     * Asset folder holding the reader page, so renderReader loads "colibrio/index.html" with
     * "colibrio/" as its base path.
     */
    private static final String COLIBRIO_ASSETS = "colibrio";

    /**
     * Created in renderReader, then destroyed and nulled in onDestroy.
     */
    private NativeBridge bridge;
    /**
     * Stays null when renderReader leaves early or the file cannot be opened, so Back then falls
     * through to the default behaviour.
     */
    private ReadingSystemViewControllerNativeChannel viewController;

    /**
     * System ui flags for the immersive sticky full-screen mode.
     */
    private int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Holds the latest error dialog so onDestroy can dismiss it. A later error overwrites the
     * reference.
     */
    private AlertDialog errorDialog;
    private boolean publicationLoaded;

    @Override
    protected void onCreate(Bundle savedState) {
        // The flag is read before calling super.onCreate(savedState), so it is already restored
        // for anything that call triggers.
        if (savedState != null) {
            publicationLoaded = savedState.getBoolean(PUBLICATION_LOADED_KEY, false);
        }
        super.onCreate(savedState);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setupImmersiveMode();
        // A missing cache entry is handled by renderReader leaving the screen.
        renderReader(Cache.get(Key.PUBLICATION_READER));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where renderReader returned before creating a bridge.
        if (bridge != null) {
            bridge.destroy();
            bridge = null;
        }

        Dialogs.dismiss(errorDialog);
        errorDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PUBLICATION_LOADED_KEY, publicationLoaded);
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the reader only after it has reported settings. The reader answers
        // through the back-button listener, which clears the last active publication and calls
        // goBack.
        if (viewController != null && publicationLoaded) {
            viewController.backButtonPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reader;
    }

    private void renderReader(final Publication publication) {
        // A missing, expired or deleted publication leaves the screen. viewController is still
        // null here, so onBackPressed takes the super path.
        if (publication == null || publication.isExpired() || !publication.getDirectory().exists()) {
            onBackPressed();
            return;
        }

        final WebView webContent = findViewById(R.id.web_view);
        bridge = new NativeBridge(webContent, new ColibrioWebViewClient());
        new ConsoleNativeChannel(bridge);

        // Only the first entry of the publication's resources is opened. An empty collection makes
        // next() throw.
        final Uri uri = Uri.fromFile(publication.getFile(publication.getResources().iterator().next()));
        ParcelFileDescriptor pfd = null;
        try {
            pfd = getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorDialog = Dialogs.error(this, R.string.label_error, R.string.error_open_failed);
            errorDialog.show();
        }

        // If the file could not be opened, the error is shown and nothing is rendered.
        if (pfd != null) {
            // The streamer reads the book through the descriptor, with its length taken from
            // getStatSize.
            new PublicationStreamerNativeChannel(bridge, new ParcelFileDescriptorRandomAccessDataSource(pfd, pfd.getStatSize()));

            viewController = new ReadingSystemViewControllerNativeChannel(bridge);
            // Each settings report records this publication as the last active one, stores the
            // settings on it and marks it loaded.
            viewController.setOnSettingsChangedListener(settings -> {
                SystemSettings.set(SystemSetting.LAST_ACTIVE_PUBLICATION, publication.getId());
                publication.setSettings(settings);
                publicationLoaded = true;
            });
            viewController.setOnUrlClickedListener(this::load);
            viewController.setOnBackButtonPressedListener(() -> {
                SystemSettings.remove(SystemSetting.LAST_ACTIVE_PUBLICATION);
                goBack();
            });
            // Saved settings are passed to the reader before it moves to the start position.
            viewController.transferSettings(publication.getSettings());
            viewController.goToStart();

            final String path = COLIBRIO_ASSETS + File.separator;

            webContent.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                    Dialogs.webError(ReaderActivity.this, R.string.label_error, message, result::confirm).show();
                    return true;
                }
            });

            bridge.loadWebViewByAssetPath(path + "index.html", path);
        }
    }

    private void load(String link) {
        if (!link.startsWith("https://") && !link.startsWith("http://")) link = "https://" + link;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));

        // resolveActivityInfo returns null when no app can open the link, so an error dialog is
        // shown instead of starting the intent.
        if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
            startActivity(intent);
        } else {
            errorDialog = Dialogs.error(this, R.string.error_render_launch_title, R.string.error_render_launch_message);
            errorDialog.show();
        }
    }

    private void setupImmersiveMode() {
        // Re-apply the immersive flags whenever the system ui visibility changes.
        setSystemUiFlags().setOnSystemUiVisibilityChangeListener(visibility -> {
            setSystemUiFlags();
        });
    }

    /**
     * Returns the decor view so setupImmersiveMode can attach its listener to the same view.
     */
    private View setSystemUiFlags() {
        final View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(systemUiFlags);
        return decorView;
    }
}
