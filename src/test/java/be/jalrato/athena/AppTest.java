package be.jalrato.athena;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;



import be.jalrato.athena.app.core.TopicalTimer;
import be.jalrato.athena.app.core.model.Tokens;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.service.authentication.Auth;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.stub.StubServer;

import com.google.gson.Gson;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
import java.util.ArrayList;
import java.util.List;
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

    private final List<ActivityController<?>> launched = new ArrayList<>();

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

    /**
     * Runs what the last step posted, such as ButterKnife's re-enabling of clicks, which is
     * process-wide, and closes the launched screens, so that their downloads stop.
     */
    @After
    public void stopTime() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> activity : launched) {
            activity.pause().stop().destroy();
        }
        TopicalTimer.getInstance().stop();
        RxJavaPlugins.reset();
    }

    /**
     * Runs the main looper until the condition holds, giving the app's network threads time.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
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

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the device offline and returns the network it had.
     */
    protected static NetworkInfo goOffline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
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
     * The sign-in page's redirect, as a browser that opened the authorization url would follow it.
     */
    protected static String redirect(String authorizationUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /**
     * Posts a form to the stub; cookie may be null.
     */
    protected static HttpURLConnection post(String path, String form, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /**
     * Stores a user holding fresh tokens from the stub, as a finished login does.
     */
    protected static User signIn() throws IOException {
        String code = redirect(Auth.AUTHORIZATION_URL.toString()).replaceAll(".*code=", "");
        HttpURLConnection connection = post("ebooks/auth/oauth2/v1/access_token", "grant_type=authorization_code&client_id=" + StubServer.CLIENT_ID
                + "&client_secret=" + StubServer.CLIENT_SECRET + "&code=" + code + "&redirect_uri=" + URLEncoder.encode(StubServer.REDIRECT_URI, "UTF-8"), null);
        Tokens tokens = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), Tokens.class);
        User user = new User(tokens);
        DatabaseManager.getInstance().create(user);
        return user;
    }

    /**
     * The bookshelf's list, laid out so that its rows exist.
     */
    protected static RecyclerView shelf(Activity activity) {
        RecyclerView shelf = activity.findViewById(R.id.recyclerview_publications);
        shelf.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        shelf.layout(0, 0, 1080, 4000);
        return shelf;
    }

    /**
     * Launches the bookshelf and waits for the stub's publications.
     */
    protected MainActivity bookshelf() {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> shelf(main).getAdapter() != null && shelf(main).getAdapter().getItemCount() == 4);
        return main;
    }

    protected <A extends Activity> A launch(Class<A> activity) {
        return launch(activity, null);
    }

    protected <A extends Activity> A launch(Class<A> activity, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activity, intent).setup();
        launched.add(controller);
        return controller.get();
    }
}
