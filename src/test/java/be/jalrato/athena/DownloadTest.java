package be.jalrato.athena;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.repository.PublicationRepository;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.activity.ReaderActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static be.jalrato.athena.app.core.model.Publication.AVAILABLE;
import static be.jalrato.athena.app.core.model.Publication.UNAVAILABLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Downloads on the bookshelf. The first row, LETTERS (latest lending end), has no file on the stub while
 * the shelf loads, so its background download fails and the others finish first: a tap on it then
 * downloads alone.
 */
public class DownloadTest extends AppTest {

    private static final String LETTERS = "urn:isbn:9780000000035", LIGHTHOUSE = "urn:isbn:9780000000011",
            ATLAS = "urn:isbn:9780000000028", CLOCKMAKER = "urn:isbn:9780000000042";

    private MainActivity main;

    @After
    public void restoreStub() throws IOException {
        restoreLetters();
    }

    /** A tap shows the progress dialog and opens the reader on the downloaded file; the others download in the background. */
    @Test
    public void tapDownloadsWithProgressAndOpensTheReader() throws Exception {
        openShelf();
        restoreLetters();
        tapLetters();
        waitFor(() -> publication(LETTERS).is(AVAILABLE));

        AlertDialog progress = downloadDialog();
        assertEquals(publication(LETTERS).getTitle(), ((TextView) progress.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(100, ((ProgressBar) ((ViewGroup) progress.findViewById(R.id.custom)).getChildAt(0)).getProgress());
        assertFalse(progress.isShowing());
        assertStarted(ReaderActivity.class, nextStartedActivity());
        assertArrayEquals(Files.readAllBytes(stubFile()), Files.readAllBytes(localFile().toPath()));
        assertTrue(publication(LIGHTHOUSE).is(AVAILABLE) && publication(ATLAS).is(AVAILABLE));
        assertTrue(publication(CLOCKMAKER).is(UNAVAILABLE));
    }

    /** A failed download closes the dialog and shows the error for its kind (HTTP 404, I/O error, full disk), opening nothing. */
    @Test
    public void failedDownloadShowsTheErrorForItsKind() throws Exception {
        openShelf();
        failsWith(R.string.error_open_failed);

        restoreLetters();
        Files.createDirectories(localFile().toPath()); // the file cannot be opened for writing
        failsWith(R.string.error_not_available_now);

        Files.deleteIfExists(localFile().toPath());
        Files.createSymbolicLink(localFile().toPath(), Path.of("/dev/full")); // writing fails with "No space left"
        failsWith(R.string.error_insufficient_storage);
    }

    /** Cancel stops the download before a byte is written, leaving no file and nothing open, and frees the slot for a new tap. */
    @Test
    public void cancelStopsTheDownload() throws Exception {
        openShelf();
        restoreLetters();
        File file = localFile();
        file.getParentFile().mkdirs();
        // A named pipe holds the download at opening its file until the pipe is read.
        assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
        tapLetters();
        waitFor(() -> downloadDialog() != null && downloadDialog().isShowing());
        click(downloadDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(downloadDialog().isShowing());

        FutureTask<byte[]> written = new FutureTask<>(() -> Files.readAllBytes(file.toPath()));
        new Thread(written).start();
        assertEquals(0, written.get(10, TimeUnit.SECONDS).length);
        waitFor(() -> !file.exists());
        assertTrue(publication(LETTERS).is(UNAVAILABLE));
        assertNull(nextStartedActivity());

        tapLetters();
        waitFor(() -> publication(LETTERS).is(AVAILABLE));
        assertStarted(ReaderActivity.class, nextStartedActivity());
    }

    private void openShelf() throws IOException {
        Files.delete(stubFile());
        signIn();
        main = bookshelf();
        waitFor(() -> publication(LIGHTHOUSE).is(AVAILABLE) && publication(ATLAS).is(AVAILABLE));
    }

    private void tapLetters() {
        click(shelf(main).findViewHolderForAdapterPosition(0).itemView);
    }

    private void failsWith(int error) {
        tapLetters();
        waitFor(() -> string(error).equals(dialogMessage()));
        assertFalse(downloadDialog().isShowing());
        assertTrue(publication(LETTERS).is(UNAVAILABLE));
        assertNull(nextStartedActivity());
    }

    /**
     * The last progress dialog shown, told from the others by its Cancel button.
     */
    private static AlertDialog downloadDialog() {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && string(R.string.label_cancel).contentEquals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getText())) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private static Publication publication(String id) {
        return new PublicationRepository().get(id);
    }

    private static File localFile() {
        Publication letters = publication(LETTERS);
        return letters.getFile(letters.getResources().iterator().next());
    }

    private static Path stubFile() {
        return data.resolve("files/book3.epub");
    }

    private static void restoreLetters() throws IOException {
        Files.copy(Path.of("stubs/data/files/book3.epub"), stubFile(), StandardCopyOption.REPLACE_EXISTING);
    }
}
