/*
 * Drives the bookshelf screen. It loads the stored user and publications at construction, syncs
 * them with the server feed, queues background downloads for unavailable publications, and reports
 * each change to the screen through UIHandler. Fields carry the shared state: loading keeps feed
 * and logout requests from overlapping, synced decides whether initialize fetches or only renders,
 * and priorityDownload holds the download the user opened and is waiting on. Feed, logout and
 * topic subscriptions all go into one CompositeDisposable, which destroy disposes before closing
 * the downloader. The constructor must run before initialize, because init sets every manager and
 * the publication list.
 */
package be.jalrato.athena.app.core.controller;

import android.content.Context;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.Constants;
import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.controller.interfaces.IPublicationController;
import be.jalrato.athena.app.core.controller.topical.TopicalController;
import be.jalrato.athena.app.core.download.PublicationDownload;
import be.jalrato.athena.app.core.enums.Layout;
import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.app.core.misc.Sort;
import be.jalrato.athena.app.core.model.Feed;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.model.Topical;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.repository.PublicationRepository;
import be.jalrato.athena.app.core.rx.RxBus;
import be.jalrato.athena.app.core.service.ServiceManager;
import be.jalrato.athena.app.core.service.exception.InvalidRefreshTokenException;
import be.jalrato.athena.app.core.service.exception.UnauthorizedException;
import be.jalrato.athena.framework.core.controller.BaseController;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;
import be.jalrato.athena.framework.core.download.Download;
import be.jalrato.athena.framework.core.download.Downloader;
import be.jalrato.athena.framework.core.general.Action;
import be.jalrato.athena.framework.core.network.NetworkManager;
import be.jalrato.athena.framework.core.util.Files;
import be.jalrato.athena.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;
import com.tonyodev.fetch2.Priority;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.adapter.rxjava2.Result;

public class PublicationsController extends BaseController implements IPublicationController {

    private UIHandler uiHandler;

    private NetworkManager networkManager;
    private DatabaseManager databaseManager;
    private ServiceManager serviceManager;

    private PublicationRepository publicationRepository;
    private Downloader downloader;

    private CompositeDisposable cd;
    private Disposable topicDisposable;

    /**
     * Set only by open when the user opens an unavailable publication, and cleared on success,
     * failure or cancel. While it is set, open starts no other download, and downloadPublications
     * skips a background copy with the same id.
     */
    private PublicationDownload priorityDownload;
    private User user;

    /**
     * Read from settings in init. initialize reopens it once if it has not expired and then clears
     * it, so a later initialize does not reopen it.
     */
    private Publication lastActivePublication;

    private List<Publication> publications;
    private Layout layout = Layout.GRID;

    /**
     * Mirrors what renderLoading last showed, and is also checked by requestPublications and
     * requestLogout so that only one of them runs at a time.
     */
    private boolean loading;
    /**
     * Becomes true only after a successful feed response, so until then each initialize requests
     * the feed again.
     */
    private boolean synced;

    public PublicationsController(@NonNull UIHandler uiHandler, @NonNull Context context) {
        this.uiHandler = uiHandler;

        // getApplicationContext gives the Downloader a context tied to the app rather than to the
        // screen.
        init(context.getApplicationContext());
    }

    /**
     * Restores the screen in order: the last reader, then the priority download bar and its
     * progress, the loading state, and finally either a feed request or a render of the list
     * already held.
     */
    public void initialize() {
        if (lastActivePublication != null && !lastActivePublication.isExpired()) {
            renderReader(lastActivePublication);
            lastActivePublication = null;
        }

        // renderDownload ignores null. For a priority download still in progress, it rebinds the
        // progress listener and the cancel action to the current UIHandler.
        renderDownload(priorityDownload);

        if (priorityDownload != null) {
            uiHandler.renderDownload(priorityDownload.getProgress());
        }

        renderLoading(loading);

        // Before the first successful sync, a failed request shows no error message, because
        // renderError is false, but it still renders the stored list.
        if (!synced) {
            requestPublications(user, false);
        }
        else {
            renderPublications();
        }
    }

    @Override
    public void destroy() {
        cd.dispose();
        downloader.close();
    }

    public void refresh() {
        requestPublications(user, true);
    }

    /**
     * Returns true when the item was handled here and false so the caller can handle other items.
     */
    public boolean processMenuOption(@MenuRes int menuItem) {
        switch (menuItem) {
            case R.id.menu_option_refresh:
                refresh();
                return true;

            case R.id.menu_option_logout:
                confirmLogout(user);
                return true;

            case R.id.menu_option_help:
                uiHandler.renderHelp();
                return true;

            case R.id.switch_layout:
                // rotate cycles the layout, and the new value is rendered and saved so that init
                // restores it next time.
                layout = layout.rotate();
                renderPublications();
                SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
                return true;

            case R.id.menu_option_ebooks:
                uiHandler.renderEBooks();
                return true;

            case R.id.menu_topical:
                renderTopic();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void open(Publication publication) {
        // Expired publications get their row redrawn and an error. Unexpired, available ones open
        // the reader. Unavailable ones start a high-priority download only when none is pending
        // and the device is online; otherwise an offline error is shown.
        if (!publication.isExpired()) {

            if (publication.isNot(Publication.UNAVAILABLE)) {
                renderReader(publication);
            }
            else if (priorityDownload == null) {

                if (networkManager.online()) {
                    priorityDownload = new PublicationDownload.Builder(publication)
                            .priority(Priority.HIGH)
                            .callback((download) -> renderDownload(download))
                            .build();

                    priorityDownload.logger.enable(5L);

                    downloader.enqueue(priorityDownload);
                }
                else {
                    uiHandler.renderError(R.string.error_no_internet);
                }

            }

        }
        else {
            renderPublicationUpdate(publication);

            uiHandler.renderError(R.string.error_publication_expired);
        }
    }

    @Override
    public void detail(Publication publication) {
        Cache.put(Key.PUBLICATION_DETAIL, publication);

        uiHandler.renderDetail(publication);
    }

    /**
     * The user is loaded and the stored publications go through setPublications. Layout falls back
     * to GRID when no setting is stored.
     */
    private void init(@NonNull Context context) {
        networkManager = NetworkManager.getInstance();
        serviceManager = ServiceManager.getInstance();
        databaseManager = DatabaseManager.getInstance();

        publicationRepository = new PublicationRepository();

        downloader = new Downloader(context, Constants.CONCURRENT_DOWNLOAD_LIMIT);

        cd = new CompositeDisposable();

        user = databaseManager.queryFirst(User.class);

        // persist is false because this list came from the repository itself, but expired
        // publications still get their files deleted.
        setPublications(publicationRepository.getAll(), false);

        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, Layout.GRID);

        // This may be null when nothing matches, which initialize checks.
        lastActivePublication = publicationRepository.get(SystemSettings.get(SystemSetting.LAST_ACTIVE_PUBLICATION));
    }

    /**
     * Skipped entirely while loading is true. Offline, it clears loading, optionally shows the
     * no-internet error and renders the stored list without a request.
     */
    private void requestPublications(User user, boolean renderError) {
        if (!loading) {

            if (networkManager.online()) {
                renderLoading(true);

                serviceManager.requestFeed(user)
                        .subscribe(new SingleObserver<Feed>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // Adding the subscription to cd lets destroy cancel a request
                                // still in flight.
                                cd.add(disposable);
                            }

                            @Override
                            public void onSuccess(Feed feed) {
                                // setPublications persists and sorts the feed before synced is set
                                // and the list is rendered. Background downloads are queued last,
                                // from the new list.
                                setPublications(feed.getPublications(), true);

                                synced = true;

                                renderLoading(false);
                                renderPublications();

                                downloadPublications();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();

                                renderLoading(false);

                                // Authentication failures clear the stored user and publications
                                // and leave for the logout screen, so the list is not rendered.
                                if (e instanceof UnauthorizedException || e instanceof InvalidRefreshTokenException) {
                                    closeBookshelf();

                                    return;
                                }

                                // renderError is true only for refresh, so an automatic sync fails
                                // silently.
                                if (renderError) {
                                    uiHandler.renderError(R.string.error_no_internet);
                                }

                                renderPublications();
                            }
                        });

            }
            else {
                renderLoading(false);

                if (renderError) {
                    uiHandler.renderError(R.string.error_no_internet);
                }

                renderPublications();
            }

        }
    }

    /**
     * Only unexpired, unavailable publications are queued, at default priority. Their callback
     * matters mainly on SUCCESS, when the row is marked available and redrawn.
     */
    private void downloadPublications() {
        for (Publication publication : this.publications) {
            if (publication.is(Publication.UNAVAILABLE) && !publication.isExpired()) {
                PublicationDownload download = new PublicationDownload.Builder(publication)
                        .callback((completed) -> renderDownload(completed))
                        .build();

                download.logger.enable();

                // Comparing download ids keeps the publication already downloading as the priority
                // download from being queued a second time.
                if (priorityDownload == null || priorityDownload.getId() != download.getId()) {
                    downloader.enqueue(download);
                }
            }
        }
    }

    /**
     * Maps a failed download's error to a message: NO_STORAGE_SPACE gives insufficient storage,
     * UNKNOWN_IO_ERROR gives not available now, and anything else gives open failed.
     */
    @StringRes
    private int getError(@NonNull Download download) {
        switch (download.getError()) {
            case NO_STORAGE_SPACE:
                return R.string.error_insufficient_storage;

            case UNKNOWN_IO_ERROR:
                return R.string.error_not_available_now;

            default:
                return R.string.error_open_failed;
        }
    }

    /**
     * Shared by auth failures and successful logout. Downloads are cancelled before the user table
     * and the publications are cleared, and then the logout screen is shown.
     */
    private void closeBookshelf() {
        downloader.cancelAll();

        databaseManager.clearTable(User.class);
        publicationRepository.deleteAll();

        uiHandler.renderLogout();
    }

    private void requestLogout(User user) {
        if (!loading) {
            renderLoading(true);

            serviceManager.requestLogout(user)
                    .subscribe(new SingleObserver<Result<String>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            cd.add(disposable);
                        }

                        @Override
                        public void onSuccess(Result<String> result) {
                            // Result carries network and HTTP failures as a value: only an
                            // accepted logout clears local data.
                            if (result.isError() || !result.response().isSuccessful()) {
                                // Calling onError clears loading and shows the logout-failed
                                // message. For a non-successful HTTP response, an HttpException is
                                // built from that response.
                                onError(result.isError() ? result.error() : new HttpException(result.response()));
                                return;
                            }

                            renderLoading(false);

                            closeBookshelf();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();

                            renderLoading(false);

                            uiHandler.renderError(R.string.error_logout_failed);
                        }
                    });

        }
    }

    private void confirmLogout(User user) {
        // Logout is requested only if the confirmation screen invokes this action, using the user
        // captured here.
        uiHandler.renderLogoutConfirmation(() -> requestLogout(user));
    }

    private void renderLoading(boolean visible) {
        // The flag and the visible indicator are always set together, so the loading guards match
        // what the user sees.
        this.loading = visible;

        uiHandler.renderLoading(visible);
    }

    /**
     * Reconciles stored publications with incoming ones in three passes, then sorts incoming in
     * place and keeps it as the current list. Example: with stored {A with expiration X, B} and
     * incoming {A with expiration Y, C}, the directory of incoming A is deleted and A is marked
     * UNAVAILABLE, so downloadPublications fetches it again. B's directory is deleted because B is
     * not in incoming, and C is left alone.
     */
    private void setPublications(List<Publication> incoming, boolean persist) {
        List<Publication> stored = publicationRepository.getAll(); // Current publications in database

        // Delete expired files and update availability:
        Stream.of(stored) // Stored
                .filter(current -> current.isExpired())
                .forEach(unavailable -> {
                    Files.delete(unavailable.getDirectory());
                    unavailable.setAvailability(Publication.UNAVAILABLE);
                });

        // Delete outdated files and update availability:
        Stream.of(stored) // Stored
                .forEach(detail -> Stream.of(incoming) // Incoming
                        .filter(current -> current.getId().equals(detail.getId()) && !current.getExpiration().equals(detail.getExpiration()))
                        .forEach(outdated -> {
                            Files.delete(outdated.getDirectory());
                            outdated.setAvailability(Publication.UNAVAILABLE);
                        }));

        // removeAll matches entries through Publication.equals.
        stored.removeAll(incoming); // Keep currently stored publications that are absent in incoming publications

        for (Publication publication : stored) {
            Files.delete(publication.getDirectory()); // Delete files for unavailable publications
            publication.setAvailability(Publication.UNAVAILABLE); // Mark as unavailable
        }

        // The caller's list is sorted in place, and publications then refers to that same list.
        Collections.sort(incoming, Sort.PUBLICATION_EXPIRATION); // Sort incoming publications by expiration

        publications = incoming;

        if (persist) {
            publicationRepository.create(incoming); // Persist incoming publications
        }
    }

    private void renderPublications() {
        uiHandler.renderPublications(publications, layout);
    }

    private void renderPublicationUpdate(Publication publication) {
        // indexOf also relies on equals. A publication not in the current list renders nothing.
        int index = publications.indexOf(publication);

        if (index > -1) {
            uiHandler.renderPublicationUpdate(ListUpdate.change(index), layout);
        }
    }

    private void renderDownload(PublicationDownload download) {
        if (download != null) {
            switch (download.getState()) {
                case DOWNLOADING:
                    if (download == priorityDownload) {
                        // Only the priority download reports progress to the screen. Its cancel
                        // action cancels the download, detaches the listener and clears
                        // priorityDownload, so open can start a new one.
                        download.setOnProgressListener((progress) -> uiHandler.renderDownload(progress.getProgress()));

                        uiHandler.renderDownload(download, () -> {
                            downloader.cancel(download);

                            download.setOnProgressListener(null);

                            priorityDownload = null;
                        });
                    }
                    break;

                case SUCCESS:
                    Publication publication = download.getPublication();
                    // Every finished download marks its publication available and redraws its row.
                    // Only the priority download also hides the download view and opens the
                    // reader.
                    publication.setAvailability(Publication.AVAILABLE);

                    renderPublicationUpdate(publication);

                    if (download == priorityDownload) {
                        priorityDownload = null;

                        uiHandler.renderDownload(null, null);

                        renderReader(publication);
                    }
                    break;

                case FAILED:
                    // Failures of background downloads are not shown. Only a failed priority
                    // download hides the bar and shows an error chosen by getError.
                    if (download == priorityDownload) {
                        priorityDownload = null;

                        uiHandler.renderDownload(null, null);

                        uiHandler.renderError(getError(download));
                    }
                    break;

                default:
                    break;

            }
        }
    }

    private void renderReader(Publication publication) {
        if (publication != null) {
            // The read time is stamped before the publication is cached for the reader. A null
            // publication is ignored.
            publication.setLastReadNow();

            Cache.put(Key.PUBLICATION_READER, publication);

            uiHandler.renderReader(publication);
        }
    }

    private void renderTopic() {
        // Disposing the earlier request keeps a single topic request live, so repeated taps do not
        // stack results.
        if (topicDisposable != null) {
            topicDisposable.dispose();
            topicDisposable = null;
        }

        if (!networkManager.online()) {
            uiHandler.renderError(R.string.topical_offline_error);

            return;
        }

        topicDisposable = serviceManager.requestTopics()
                .map(topical -> {
                    // A malfunction topic wins over news. If neither is active, NoTopicsException
                    // is thrown so that the error handler shows the no-active-topics message.
                    Topical.Topic topic = topical.getTopic(Topical.Type.MALFUNCTION);
                    if (topic.isActive()) {
                        return topic;
                    }

                    if (topical.getTopic(Topical.Type.NEWS).isActive()) {
                        return topical.getTopic(Topical.Type.NEWS);
                    }

                    throw new Topical.NoTopicsException();
                })
                .subscribe(topic -> RxBus.getInstance().post(new TopicalController.RenderTopicEvent(topic)),
                        throwable -> {
                            if (throwable instanceof Topical.NoTopicsException) {
                                uiHandler.renderError(R.string.topical_no_active_topics);
                            } else if (throwable instanceof IOException) {
                                uiHandler.renderError(R.string.topical_network_error);
                            } else {
                                uiHandler.renderError(R.string.topical_unknown_error);
                            }
                        });

        // Adding it to cd also lets destroy dispose a request still running.
        cd.add(topicDisposable);
    }

    public interface UIHandler {

        void renderDetail(Publication publication);

        void renderLoading(boolean loading);

        void renderPublications(List<Publication> publications, Layout layout);

        void renderPublicationUpdate(ListUpdate update, Layout layout);

        void renderError(@StringRes int string);

        void renderReader(Publication publication);

        void renderEBooks();

        void renderLogout();

        void renderLogoutConfirmation(Action action);

        void renderHelp();

        /**
         * Called with null and null when the priority download ends, to hide the download view.
         */
        void renderDownload(PublicationDownload download, Action action);

        void renderDownload(int progress);

    }

}
