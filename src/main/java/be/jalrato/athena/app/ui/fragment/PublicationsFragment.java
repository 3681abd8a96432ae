/*
 * The controller is created with the fragment's context and initialized once the view exists. It
 * pushes publications, loading state, errors, navigation and download progress through the render
 * methods. The list is shown through a LayoutComposition rebuilt for the grid or list layout, and
 * that layout also sets the menu's layout switch. General dialogs and the download dialog live in
 * separate fields, so each replaces only its own kind, and both close with the view.
 */
package be.jalrato.athena.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.PublicationsController;
import be.jalrato.athena.app.core.download.PublicationDownload;
import be.jalrato.athena.app.core.enums.Layout;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.ui.activity.DetailActivity;
import be.jalrato.athena.app.ui.activity.HelpActivity;
import be.jalrato.athena.app.ui.activity.ReaderActivity;
import be.jalrato.athena.app.ui.activity.WelcomeActivity;
import be.jalrato.athena.app.ui.dialogs.Dialogs;
import be.jalrato.athena.app.ui.list.adapter.PublicationGridAdapter;
import be.jalrato.athena.app.ui.list.adapter.PublicationListAdapter;
import be.jalrato.athena.app.ui.list.misc.LayoutComposition;
import be.jalrato.athena.framework.core.general.Action;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;
import be.jalrato.athena.framework.ui.list.ListUpdate;

import butterknife.BindView;

import java.util.List;

/**
 * The bookshelf. The controller drives it and reports back through the UIHandler render methods.
 */
public class PublicationsFragment extends BaseFragment<PublicationsController> implements PublicationsController.UIHandler {

    /**
     * In the grid, seven publications fill rows of three, three and one.
     */
    private static final int GRID_COLUMNS = 3;

    @BindView(R.id.recyclerview_publications)
    RecyclerView publicationsView;

    @BindView(R.id.progressbar_loading)
    ProgressBar loadingView;

    /**
     * Holds the adapter and layout manager for the current layout; renderPublicationUpdate needs
     * it to have been set by an earlier renderPublications.
     */
    private LayoutComposition<Publication> composition;
    /**
     * The last layout rendered; it is null until the first renderPublications, and until then the
     * menu keeps the icon from its resource.
     */
    private Layout layout;

    /**
     * The one general dialog on screen, which show replaces.
     */
    private AlertDialog dialog;
    private AlertDialog downloadDialog;
    /**
     * The bar inside the current download dialog that progress updates write to.
     */
    private ProgressBar downloadProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs still showing are dismissed so they do not outlive the view; either of them may
        // be null.
        Dialogs.dismiss(dialog, downloadDialog);
        dialog = null;
        downloadDialog = null;
    }

    @NonNull
    @Override
    protected PublicationsController createController() {
        return new PublicationsController(this, requireContext());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_publications;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * The layout switch shows the layout it switches to.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if (layout != null) {
            menu.findItem(R.id.switch_layout).setIcon(layout.icon).setTitle(layout.description);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The controller reports whether it handled the item, and anything it declines goes to the
        // default handling.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void renderPublications(List<Publication> publications, Layout layout) {
        this.layout = layout;
        // Any layout other than GRID gets the single-column list.
        if (layout == Layout.GRID) {
            composition = new LayoutComposition<>(new PublicationGridAdapter(controller), new GridLayoutManager(getContext(), GRID_COLUMNS));
        } else {
            composition = new LayoutComposition<>(new PublicationListAdapter(controller), new LinearLayoutManager(getContext()));
        }
        composition.apply(publicationsView, publications);
        // Makes the menu prepare again, so the switch reflects the new layout.
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void renderPublicationUpdate(ListUpdate update, Layout layout) {
        // Updates the current composition in place instead of rebuilding it.
        composition.notifyItemUpdate(update);
    }

    @Override
    public void renderLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderError(int string) {
        show(Dialogs.error(getContext(), R.string.label_error, string));
    }

    @Override
    public void renderReader(Publication publication) {
        launch(ReaderActivity.class, false);
    }

    @Override
    public void renderDetail(Publication publication) {
        launch(DetailActivity.class, false);
    }

    @Override
    public void renderHelp() {
        launch(HelpActivity.class, false);
    }

    @Override
    public void renderEBooks() {
        try {
            // Opens the ebooks page in a Custom Tab; when no app can handle the intent, an error
            // dialog is shown instead of letting the exception escape.
            new CustomTabsIntent.Builder().build().launchUrl(requireContext(), Uri.parse(getString(R.string.url_ebooks)));
        } catch (ActivityNotFoundException e) {
            show(Dialogs.error(getContext(), R.string.error_render_launch_title, R.string.error_render_launch_message));
        }
    }

    @Override
    public void renderLogout() {
        launch(WelcomeActivity.class, true);
    }

    @Override
    public void renderLogoutConfirmation(Action action) {
        show(Dialogs.confirmation(getContext(), R.string.logout_confirmation, action));
    }

    /**
     * A download shows its progress dialog, titled with its publication; null closes it.
     */
    @Override
    public void renderDownload(PublicationDownload download, Action action) {
        // The previous download dialog is dismissed on every call, so a second download replaces
        // the first dialog rather than stacking on top of it.
        Dialogs.dismiss(downloadDialog);
        downloadDialog = null;
        if (download != null) {
            // Each dialog gets a fresh horizontal bar; with its default maximum of 100, a progress
            // of 40 fills two fifths.
            downloadProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            downloadDialog = Dialogs.download(requireContext(), download.getPublication().getTitle(), downloadProgress, action);
            downloadDialog.show();
        }
    }

    @Override
    public void renderDownload(int progress) {
        // Updates that arrive before any download dialog was created are dropped.
        if (downloadProgress != null) {
            downloadProgress.setProgress(progress);
        }
    }

    private void show(AlertDialog dialog) {
        // Only one general dialog is kept: the previous one is dismissed before the new one takes
        // its place.
        Dialogs.dismiss(this.dialog);
        this.dialog = dialog;
        dialog.show();
    }
}
