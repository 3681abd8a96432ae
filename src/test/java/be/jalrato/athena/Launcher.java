/*
 * Starts the stub server on the stubs data directory and sets system properties from it. It then
 * runs SplashActivity and builds whatever activity the splash started, passing the same intent.
 * Finally it prints the visible texts of that screen, and of the latest dialog if it is showing.
 * The server is stopped in finally even when a step throws.
 */
package be.jalrato.athena;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jalrato.athena.app.ui.activity.SplashActivity;
import be.jalrato.athena.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stub server plays the library's servers, SplashActivity launches under
 * Robolectric, and the screen it opens is printed with its visible texts. Run with
 * mvn -q test -Dtest=Launcher (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer(new File("stubs/data"), 3600).start(0);
        stub.setSystemProperties();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The started activity is not known ahead, so its class is loaded by name from the
            // intent's component and narrowed with asSubclass.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                                         .setup().get();
            // Idling the main looper runs work posted during setup before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            stub.stop();
        }
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE skips its whole subtree, and
     * TextViews with empty text print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
