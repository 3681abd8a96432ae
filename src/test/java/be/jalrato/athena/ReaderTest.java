package be.jalrato.athena;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.repository.PublicationRepository;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.activity.ReaderActivity;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the reader page: no JavaScript runs here, so the test sends the page's envelopes through
 * the bridge's JavaScript interface and reads the envelopes the app hands to the web view.
 */
@Config(shadows = ReaderTest.Page.class)
public class ReaderTest extends AppTest {

    private ReaderActivity reader;
    private Page page;

    @After
    public void forgetReaderPublication() {
        Cache.clear();
    }

    /**
     * The reader as the user meets it: on the page's ready signal the queued settings and start reach
     * it, the downloaded file's bytes are served, the reported settings are kept and the book marked
     * last active (so the next bookshelf start reopens it), and the page's back clears the mark and
     * closes the reader.
     */
    @Test
    public void readerServesTheBookAndKeepsItsSettingsUntilBack() throws Exception {
        Publication publication = openReader();
        byte[] file = Files.readAllBytes(publication.getFile(publication.getResources().iterator().next()).toPath());
        assertTrue(page.received.isEmpty());

        send("{\"type\":\"BRIDGE_READY\"}");
        assertEquals(2, page.received.size());
        JSONObject settings = page.received.get(0).getJSONObject("data");
        assertEquals("readingSystemViewController", page.received.get(0).getString("channel"));
        assertEquals("transferSettings", settings.getString("type"));
        assertTrue(settings.isNull("settings"));
        assertEquals("goToStart", page.received.get(1).getJSONObject("data").getString("type"));

        assertEquals(file.length, request("{\"type\":\"getSize\"}").getJSONObject("data").getLong("size"));
        JSONObject chunk = request("{\"type\":\"fetchChunk\",\"startOffset\":100,\"endOffset\":600}");
        assertEquals("RESPONSE_SUCCESS", chunk.getString("type"));
        assertEquals(Base64.getEncoder().encodeToString(Arrays.copyOfRange(file, 100, 600)), chunk.getJSONObject("data").getString("dataBase64"));

        notifyApp("{\"type\":\"settingsChanged\",\"settings\":{\"fontSize\":120}}");
        assertEquals("{\"fontSize\":120}", new PublicationRepository().get(publication.getId()).getSettings());
        assertEquals(publication.getId(), SystemSettings.get(SystemSetting.LAST_ACTIVE_PUBLICATION));
        // The next bookshelf start reopens it; offline, so no sync outlives this test.
        goOffline();
        Cache.clear();
        launch(MainActivity.class);
        assertStarted(ReaderActivity.class, nextStartedActivity());
        assertEquals(publication, Cache.get(Key.PUBLICATION_READER));

        assertFalse(reader.isFinishing());
        notifyApp("{\"type\":\"back\"}");
        assertNull(SystemSettings.get(SystemSetting.LAST_ACTIVE_PUBLICATION));
        assertTrue(reader.isFinishing());
    }

    /**
     * The reader's failures: a failed read, a read the storage refuses and a request on a channel
     * the app lacks answer the page with an error, a link no app can open shows the error dialog,
     * and an expired book closes the reader at once.
     */
    @Test
    public void readerReportsFailedReadsUnopenableLinksAndExpiredBooks() throws Exception {
        Publication publication = openReader();
        send("{\"type\":\"BRIDGE_READY\"}");
        JSONObject failed = request("{\"type\":\"fetchChunk\",\"startOffset\":-1,\"endOffset\":10}");
        assertEquals("RESPONSE_ERROR", failed.getString("type"));
        assertTrue(failed.getJSONObject("data").has("message"));
        int sent = page.received.size();
        send("{\"type\":\"REQUEST\",\"id\":300,\"channel\":\"search\",\"data\":{}}");
        assertEquals("RESPONSE_ERROR", page.received.get(sent).getString("type"));
        assertEquals(300, page.received.get(sent).getLong("id"));

        // Reading this process's memory at a low offset fails with an I/O error, as a bad disk does.
        File file = publication.getFile(publication.getResources().iterator().next());
        assertTrue(file.delete());
        Files.createSymbolicLink(file.toPath(), Paths.get("/proc/self/mem"));
        reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        page = Shadow.extract(reader.findViewById(R.id.web_view));
        send("{\"type\":\"BRIDGE_READY\"}");
        assertEquals("RESPONSE_ERROR", request("{\"type\":\"fetchChunk\",\"startOffset\":100,\"endOffset\":600}").getString("type"));

        notifyApp("{\"type\":\"urlClicked\",\"url\":\"www.example.org\"}");
        assertEquals(string(R.string.error_render_launch_message), dialogMessage());

        Publication expired = new PublicationRepository().getAll().stream().filter(Publication::isExpired).findFirst().get();
        assertTrue(expired.getDirectory().mkdirs()); // so only its expiry can close the reader
        Cache.put(Key.PUBLICATION_READER, expired);
        assertTrue(Robolectric.buildActivity(ReaderActivity.class).setup().get().isFinishing());
    }

    /**
     * The user's way in: signs in, waits for the synced bookshelf and its downloads, taps the first
     * book that opens and starts the reader it asks for. Returns the book handed to the reader.
     */
    private Publication openReader() throws Exception {
        signIn();
        RecyclerView shelf = launch(MainActivity.class).findViewById(R.id.recyclerview_publications);
        waitFor(() -> shelf.getAdapter() != null && shelf.getAdapter().getItemCount() == 4 && shelf.getChildCount() == 4
                && new PublicationRepository().getAll().stream().allMatch(p -> p.isExpired() || p.is(Publication.AVAILABLE)));
        int row = 0;
        while (!shelf.getChildAt(row).hasOnClickListeners()) {
            row++;
        }
        shelf.getChildAt(row).performClick();
        reader = Robolectric.buildActivity(ReaderActivity.class, nextStartedActivity()).setup().get();
        page = Shadow.extract(reader.findViewById(R.id.web_view));
        return Cache.get(Key.PUBLICATION_READER);
    }

    /**
     * Hands one envelope to the bridge as the page does and runs what it posts.
     */
    private void send(String envelope) throws Exception {
        Object bridge = page.getJavascriptInterface("__colibrioAndroid");
        bridge.getClass().getMethod("handleMessage", String.class).invoke(bridge, envelope);
        waitFor(() -> true);
    }

    private void notifyApp(String data) throws Exception {
        send("{\"type\":\"NOTIFICATION\",\"id\":100,\"channel\":\"readingSystemViewController\",\"data\":" + data + "}");
    }

    /**
     * Sends a streamer request and waits for the response envelope, checking it answers that request.
     */
    private JSONObject request(String data) throws Exception {
        int sent = page.received.size();
        send("{\"type\":\"REQUEST\",\"id\":" + (200 + sent) + ",\"channel\":\"publicationStreamer\",\"data\":" + data + "}");
        waitFor(() -> page.received.size() > sent);
        JSONObject response = page.received.get(sent);
        assertEquals(200 + sent, response.getLong("id"));
        return response;
    }

    /**
     * Records every envelope the app hands to the page, in order.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        final List<JSONObject> received = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            try {
                received.add(new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))));
            } catch (JSONException e) {
                throw new AssertionError(script, e);
            }
        }
    }
}
