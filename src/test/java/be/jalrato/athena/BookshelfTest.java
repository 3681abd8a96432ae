/*
 * Drives the bookshelf end to end against the stub server. Each test signs in, launches
 * MainActivity and waits for the four stub publications. It then acts through menus, long-press
 * popups and dialogs, and checks views, stored settings, the publication repository and files on
 * disk. Tests that change the copied stub data, or stop the server, restore it in finally blocks,
 * because every test in the JVM shares the stub and its data.
 */
package be.jalrato.athena;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.athena.app.core.enums.Layout;
import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.app.core.model.Link;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.repository.PublicationRepository;
import be.jalrato.athena.app.ui.activity.DetailActivity;
import be.jalrato.athena.app.ui.activity.HelpActivity;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.activity.WelcomeActivity;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookshelfTest extends AppTest {

    /**
     * Catalogue identifiers that the tests address directly.
     */
    private static final String SALT_MARSH = "urn:isbn:9780000000035";
    private static final String LIGHTHOUSE = "urn:isbn:9780000000011";
    private static final String ATLAS = "urn:isbn:9780000000028";

    /**
     * Reads what the app stored, so assertions check saved state rather than only the shown list.
     */
    private final PublicationRepository publications = new PublicationRepository();

    /**
     * The feed, latest expiration first, in a grid or a list; the switch is kept for the
     * next start; with the feed server unreachable or offline the stored list stays, and a manual
     * refresh shows the error.
     */
    @Test
    public void shelfShowsTheFeedInGridOrList() throws Exception {
        signIn();
        MainActivity main = bookshelf();
        // Grid is the default. In grid mode the cover's content description carries the title, so
        // rows 0 and 3 show the first and last of the ordered feed.
        assertTrue(shelf(main).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Letters from the Salt Marsh", shelf(main).getChildAt(0).findViewById(R.id.imageview_cover).getContentDescription());
        assertEquals("The Clockmaker of Oudenhove", shelf(main).getChildAt(3).findViewById(R.id.imageview_cover).getContentDescription());

        shadowOf(main).clickMenuItem(R.id.switch_layout);
        // Advances the main looper by 100 ms, so work the switch posted with a delay runs before
        // the layout manager is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(shelf(main).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("The Lighthouse Keeper's Daughter", text(shelf(main).getChildAt(1), R.id.title_view));
        // After switching to a list, the menu item offers the way back to the grid.
        assertEquals(string(R.string.bookshelf_layout_grid), shadowOf(main).getOptionsMenu().findItem(R.id.switch_layout).getTitle());
        assertEquals(Layout.LIST, SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class));

        // A fresh launch reads the stored setting, so it opens as a list.
        MainActivity again = bookshelf();
        assertFalse(shelf(again).getLayoutManager() instanceof GridLayoutManager);

        // The port is kept so the server comes back at the same address, since the app reads its
        // base URLs only once.
        int port = new URL(stub.getBaseUrl()).getPort();
        stub.stop();
        try {
            bookshelf();
            // A failed automatic load on launch shows no dialog.
            assertNull(dialogMessage());
        } finally {
            // Restarted in finally, so later tests still have a server if this part fails.
            stub.start(port);
        }

        goOffline();
        // Checked right after setup with no waiting: the stored publications are shown even though
        // nothing can be fetched.
        assertEquals(4, shelf(launch(MainActivity.class)).getAdapter().getItemCount());
        assertNull(dialogMessage());
        shadowOf(again).clickMenuItem(R.id.menu_option_refresh);
        // Only a manual refresh reports being offline, and the list keeps its four rows.
        assertEquals(string(R.string.error_no_internet), dialogMessage());
        assertEquals(4, shelf(again).getAdapter().getItemCount());
    }

    /**
     * A sync deletes the files of a publication whose expiration changed and downloads it again,
     * drops a returned one with its files, and adds a new one.
     */
    @Test
    public void syncReconcilesStoredAndIncomingPublications() throws Exception {
        signIn();
        MainActivity main = bookshelf();
        // Waits for both downloads, so their files exist before the catalogue changes.
        waitFor(() -> publications.get(LIGHTHOUSE).is("AVAILABLE") && publications.get(ATLAS).is("AVAILABLE"));
        Publication changed = publications.get(LIGHTHOUSE);
        File changedFile = changed.getFile(changed.getResources().iterator().next());
        File droppedDirectory = publications.get(ATLAS).getDirectory();

        Path catalogue = data.resolve("catalogue.json");
        Path book = data.resolve("files/book1.epub");
        // Kept so the shared data can be written back afterwards.
        String original = Files.readString(catalogue);
        byte[] content = Files.readAllBytes(book);
        try {
            JsonArray books = JsonParser.parseString(original).getAsJsonArray();
            // A different lending period changes this entry's expiration, which makes the app
            // delete its files and download it again.
            books.get(0).getAsJsonObject().addProperty("lendingDays", 30);
            // The removed entry plays the returned publication.
            books.remove(1);
            // Copies the entry now at index 1 under a new identifier, so it arrives as a new
            // publication.
            JsonObject arrival = books.get(1).deepCopy().getAsJsonObject();
            arrival.addProperty("identifier", "urn:isbn:9780000000099");
            books.add(arrival);
            Files.writeString(catalogue, books.toString());
            // the new download of the changed publication fails, so its state stays visible
            Files.delete(book);

            shadowOf(main).clickMenuItem(R.id.menu_option_refresh);
            // Only the arrival is awaited here; the other effects are checked after the data is
            // restored.
            waitFor(() -> publications.get("urn:isbn:9780000000099") != null);
        } finally {
            // Restored even on failure, because later tests read the same copied data.
            Files.writeString(catalogue, original);
            Files.write(book, content);
        }
        // Deleting the files finishes after the arrival shows, so it gets its own wait.
        waitFor(() -> !changedFile.exists());
        assertTrue(publications.get(LIGHTHOUSE).is("UNAVAILABLE"));
        assertNull(publications.get(ATLAS));
        assertFalse(droppedDirectory.exists());
        // One publication dropped and one added leaves four rows.
        assertEquals(4, shelf(main).getAdapter().getItemCount());
    }

    /**
     * A long press offers Open and Details; Details shows the publication.
     */
    @Test
    public void detailsShowThePublication() throws Exception {
        signIn();
        // Row 1 is the publication whose details are checked below.
        choose(shelf(bookshelf()).getChildAt(1), R.id.menu_option_detail);
        Intent intent = nextStartedActivity();
        assertStarted(DetailActivity.class, intent);

        // Robolectric only records the started intent, so the test launches DetailActivity with
        // it.
        View detail = launch(DetailActivity.class, intent).findViewById(android.R.id.content);
        assertEquals("The Lighthouse Keeper's Daughter", text(detail, R.id.title_view));
        assertEquals("Margaret Ellison", text(detail, R.id.textview_author));
        // The expected text is the resource with its placeholder filled by the publication date.
        assertEquals(string(R.string.detail_published).replace("%1$s", "1911-03-14"), text(detail, R.id.textview_published));
        assertTrue(text(detail, R.id.textview_availability).startsWith("Available until"));
        assertTrue(text(detail, R.id.textview_description).startsWith("On a windswept island"));
    }

    /**
     * An expired publication shows its lock, a tap does nothing, and Open tells it expired.
     */
    @Test
    public void expiredPublicationIsLocked() throws Exception {
        signIn();
        RecyclerView shelf = shelf(bookshelf());
        View expired = shelf.getChildAt(3);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.imageview_lock).getVisibility());
        assertEquals(View.GONE, shelf.getChildAt(0).findViewById(R.id.imageview_lock).getVisibility());

        // performClick returns false when no click listener is set on the row.
        assertFalse(expired.performClick());
        assertNull(nextStartedActivity());
        choose(expired, R.id.menu_option_open);
        assertEquals(string(R.string.error_publication_expired), dialogMessage());
        assertNull(nextStartedActivity());
    }

    /**
     * The menu opens the help text.
     */
    @Test
    public void menuOpensHelp() throws Exception {
        signIn();
        shadowOf(bookshelf()).clickMenuItem(R.id.menu_option_help);
        Intent intent = nextStartedActivity();
        assertStarted(HelpActivity.class, intent);
        assertTrue(text(launch(HelpActivity.class, intent).findViewById(android.R.id.content), R.id.textview_content).contains("Borrowing"));
    }

    /**
     * The menu opens the library's e-book catalogue page.
     */
    @Test
    public void menuOpensTheEBookCatalogue() throws Exception {
        signIn();
        shadowOf(bookshelf()).clickMenuItem(R.id.menu_option_ebooks);
        assertEquals(string(R.string.url_ebooks), nextStartedActivity().getDataString());
    }

    /**
     * After confirmation the server ends the session, local data is wiped and Welcome
     * opens; when the server refuses, the user stays with an error.
     */
    @Test
    public void logoutEndsTheSessionOrKeepsTheUserOnFailure() throws Exception {
        User user = signIn();
        MainActivity main = bookshelf();
        shadowOf(main).clickMenuItem(R.id.menu_option_logout);
        assertEquals(string(R.string.logout_confirmation), dialogMessage());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Logout goes over the network, so the test waits for the user table to empty.
        waitFor(() -> DatabaseManager.getInstance().isTableEmpty(User.class));
        assertTrue(DatabaseManager.getInstance().isTableEmpty(Publication.class));
        assertStarted(WelcomeActivity.class, nextStartedActivity());
        // The stub refusing the old token with 401 shows the server really ended the session.
        assertEquals(401, post("login/logout", "", "access_token=" + user.getAccessToken()).getResponseCode());

        user = signIn();
        main = bookshelf();
        // The test ends the session itself first, so the app's own logout is refused. Calling
        // getResponseCode makes the request complete.
        post("login/logout", "", "access_token=" + user.getAccessToken()).getResponseCode();
        shadowOf(main).clickMenuItem(R.id.menu_option_logout);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> string(R.string.error_logout_failed).equals(dialogMessage()));
        // After a refused logout the stored user stays.
        assertFalse(DatabaseManager.getInstance().isTableEmpty(User.class));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Long-presses the row and picks the item from its publication menu.
     */
    private static void choose(View row, int item) {
        row.performLongClick();
        // A long press opens the row's publication menu as the latest popup, a ListView whose
        // items are MenuItems.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int position = 0; position < options.getAdapter().getCount(); position++) {
            if (((MenuItem) options.getAdapter().getItem(position)).getItemId() == item) {
                // Clicking by position runs the popup's item listener as a tap would, so passing a
                // null view is enough.
                options.performItemClick(null, position, 0);
            }
        }
    }
}
