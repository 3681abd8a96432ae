package be.jalrato.athena;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;



import be.jalrato.athena.app.core.TopicalTimer;
import be.jalrato.athena.app.core.model.Tokens;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.stub.StubServer;

import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one stub server per test JVM (the app reads its base
 * URLs once), serving a copy of stubs/data that a test may change. Rx time (the topics timer, the
 * topic screen's timeout) runs on a TestScheduler, so nothing ticks on its own between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer stub;
    protected static Path data;

    protected final TestScheduler time = new TestScheduler();

    @Before
    public void setUpStub() throws IOException {
        if (stub == null) {
            data = Files.createTempDirectory("stub-data");
            try (var files = Files.walk(Path.of("stubs/data"))) {
                for (Path source : (Iterable<Path>) files::iterator) {
                    Files.copy(source, data.resolve(Path.of("stubs/data").relativize(source).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            stub = new StubServer(data.toFile(), 3600).start(0);
            stub.setSystemProperties();
        }
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    }

    @After
    public void stopTime() {
        TopicalTimer.getInstance().stop();
        RxJavaPlugins.reset();
    }

    /**
     * Runs the main looper until the condition holds, giving the app's network threads time.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void assertStarted(Class<? extends Activity> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    /**
     * The message of the dialog shown last, or null when none is showing.
     */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * The sign-in page's redirect, as a browser would follow it to the app.
     */
    protected static String authorize() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.getBaseUrl() + "ebooks/auth/oauth2/v1/authorize?response_type=code&client_id="
                + StubServer.CLIENT_ID + "&redirect_uri=" + StubServer.REDIRECT_URI).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /**
     * Stores a user holding fresh tokens from the stub, as a finished login does.
     */
    protected static User signIn() throws IOException {
        String code = authorize().replaceAll(".*code=", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.getBaseUrl() + "ebooks/auth/oauth2/v1/access_token").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=authorization_code&client_id=" + StubServer.CLIENT_ID + "&client_secret=" + StubServer.CLIENT_SECRET
                    + "&code=" + code + "&redirect_uri=" + URLEncoder.encode(StubServer.REDIRECT_URI, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        Tokens tokens = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), Tokens.class);
        User user = new User(tokens);
        DatabaseManager.getInstance().create(user);
        return user;
    }

    protected static <A extends Activity> A launch(Class<A> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }
}
