/*
 * Plays topical status checks against the stub by rewriting its topics.json and moving the test
 * clock, then looks for the topical screen fragment on the activity. freshProcess marks the next
 * check as the first and saves the file. setTopics rewrites both topics at once, and restoreTopics
 * puts the saved file back after each test. Where a test expects nothing to appear, settle gives
 * the pending check real time to answer before the test asserts that no screen is open.
 */
package be.jalrato.athena;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import be.jalrato.athena.app.core.TopicalTimer;
import be.jalrato.athena.app.ui.activity.HelpActivity;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.fragment.TopicalScreenDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TopicsTest extends AppTest {

    /**
     * Two distinct lastedit values. Moving a topic from EARLIER to LATER is what counts as a new
     * edit in newMalfunctionOpensTheTopicScreen.
     */
    private static final String EARLIER = "2026-01-01 10:00:00";
    private static final String LATER = "2026-01-02 10:00:00";

    private Path topics;
    private String original;

    /**
     * Each test plays a fresh app process: no status check has posted a topic yet.
     */
    @Before
    public void freshProcess() throws Exception {
        // The flag is private, so it can only be set here by reflection. Setting it to true makes
        // the next status check behave as the first one of a process, which is the only check that
        // may show news.
        Field firstCheck = TopicalTimer.class.getDeclaredField("isFirstStatusCheck");
        firstCheck.setAccessible(true);
        firstCheck.set(TopicalTimer.getInstance(), true);
        topics = data.resolve("topics.json");
        // Saved because the tests overwrite this file in the data folder, and one test deletes it.
        original = Files.readString(topics);
    }

    @After
    public void restoreTopics() throws Exception {
        // Files.writeString creates the file again, so the restore also works after
        // newMalfunctionOpensTheTopicScreen has deleted it.
        Files.writeString(topics, original);
    }

    /**
     * A new malfunction opens the topic screen with its page over the bookshelf, before
     * news; the button closes it; once seen it is not shown again; after a failed poll, a new edit
     * shows it again at the next poll and its display time closes it.
     */
    @Test
    public void newMalfunctionOpensTheTopicScreen() throws Exception {
        // Both topics are active with the same edit time. The assertions below expect the
        // malfunction page, not the news page.
        setTopics("1", EARLIER, "1", EARLIER);
        signIn();
        MainActivity main = bookshelf();
        // Moves the test clock five seconds; the first status check is expected to have posted its
        // screen by then.
        time.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> screen(main) != null && screen(main).isResumed());
        WebView page = screen(main).requireView().findViewById(R.id.web_view);
        // The stub replaces {base} in topics.json with its base URL, so the url written by topic
        // becomes base + files/malfunction.html.
        assertEquals(stub.getBaseUrl() + "files/malfunction.html", shadowOf(page).getLastLoadedUrl());

        click(screen(main).requireView().findViewById(R.id.dismiss_button));
        waitFor(() -> screen(main) == null);
        // A further poll period with the same lastedit: a malfunction already dismissed must stay
        // closed.
        time.advanceTimeBy(30, TimeUnit.SECONDS);
        settle();
        assertNull(screen(main));

        // With the file gone, the stub's read throws an IOException, which handle answers with a
        // 500. This is the failed poll.
        Files.delete(topics);
        time.advanceTimeBy(30, TimeUnit.SECONDS);
        settle();
        // Only the malfunction's lastedit changes, from EARLIER to LATER.
        setTopics("1", EARLIER, "1", LATER);
        time.advanceTimeBy(30, TimeUnit.SECONDS);
        waitFor(() -> screen(main) != null && screen(main).isResumed());
        // topic writes seconds as 10, so ten more seconds of test time reach the display time, and
        // the screen is expected to close by itself.
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        waitFor(() -> screen(main) == null);
    }

    /**
     * News is shown on the first status check only.
     */
    @Test
    public void newsOnlyOnTheFirstCheck() throws Exception {
        // News is active and the malfunction is not, so the screen must carry the news page.
        setTopics("1", EARLIER, "0", EARLIER);
        // No signIn here: the screen is expected over HelpActivity as well, not only over the
        // bookshelf.
        HelpActivity help = launch(HelpActivity.class);
        time.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> screen(help) != null && screen(help).isResumed());
        WebView page = screen(help).requireView().findViewById(R.id.web_view);
        assertEquals(stub.getBaseUrl() + "files/news.html", shadowOf(page).getLastLoadedUrl());
        click(screen(help).requireView().findViewById(R.id.dismiss_button));

        // A later news edit would count as new. Nothing shows because this check is no longer the
        // first one.
        setTopics("1", LATER, "0", EARLIER);
        time.advanceTimeBy(30, TimeUnit.SECONDS);
        settle();
        assertNull(screen(help));
    }

    /**
     * The menu's topical item: no active topic, offline, or the active topic at once.
     */
    @Test
    public void menuShowsTheActiveTopicOrWhyNot() throws Exception {
        signIn();
        MainActivity main = bookshelf();
        shadowOf(main).clickMenuItem(R.id.menu_topical);
        // With no active topic, the menu answers with a message dialog instead of the screen.
        waitFor(() -> string(R.string.topical_no_active_topics).equals(dialogMessage()));

        // An active malfunction makes the menu open the screen at once, without moving the clock.
        setTopics("0", EARLIER, "1", EARLIER);
        shadowOf(main).clickMenuItem(R.id.menu_topical);
        waitFor(() -> screen(main) != null);

        goOffline();
        shadowOf(main).clickMenuItem(R.id.menu_topical);
        // Asserted straight after the click, with no waitFor: the offline message is expected
        // synchronously.
        assertEquals(string(R.string.topical_offline_error), dialogMessage());
    }

    /**
     * Writes both topics under the keys nieuws and storing. Every value in them is a JSON string,
     * status included ("1" active, "0" not, as the tests use them).
     */
    private void setTopics(String newsStatus, String newsEdit, String malfunctionStatus, String malfunctionEdit) throws Exception {
        Files.writeString(topics, "{\"nieuws\": " + topic("nieuws", newsStatus, newsEdit, "news")
                + ", \"storing\": " + topic("storing", malfunctionStatus, malfunctionEdit, "malfunction") + "}");
    }

    private static String topic(String type, String status, String edit, String page) {
        // The url keeps the literal {base} for the stub to fill in, and the display time is fixed
        // at "10" seconds for every topic.
        return "{\"lastedit\": \"" + edit + "\", \"seconds\": \"10\", \"status\": \"" + status + "\", \"type\": \"" + type
                + "\", \"url\": \"{base}files/" + page + ".html\"}";
    }

    private static TopicalScreenDialogFragment screen(FragmentActivity activity) {
        // Returns the first topical screen fragment found on the activity, or null when there is
        // none. The tests read null as closed.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopicalScreenDialogFragment) {
                return (TopicalScreenDialogFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Gives a status check time to answer, when the test expects nothing to happen.
     */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idling the main looper and sleeping 20 ms, about one second of real
        // time. This lets a background request to the stub answer and its result post to the main
        // thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
