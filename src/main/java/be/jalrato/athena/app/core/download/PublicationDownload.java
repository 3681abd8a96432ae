/*
 * Downloads every resource of a Publication as one grouped download. Requests are built lazily
 * from the publication's resources, and building each one enters a DispatchGroup. Each completed
 * request leaves the group. The base class's completion runs only when the group empties. Every
 * state change goes to the optional callback and then to the inner Logger, which can also log
 * progress at a fixed interval in seconds through a Handler.
 */
package be.jalrato.athena.app.core.download;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import be.jalrato.athena.app.core.model.Link;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.framework.core.download.Download;
import be.jalrato.athena.framework.core.download.State;
import be.jalrato.athena.framework.core.general.Callback;
import be.jalrato.athena.framework.core.model.DispatchGroup;

import com.annimon.stream.Stream;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.util.Collections;
import java.util.List;

public class PublicationDownload extends Download {

    private static final String TAG = "PublicationDownload";

    public static class Builder {

        private Publication publication;
        /**
         * Used whenever the builder's priority(...) method is never called.
         */
        private Priority priority = Priority.LOW;
        private Callback<PublicationDownload> callback;

        public Builder(@NonNull Publication publication) {
            this.publication = publication;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder callback(Callback<PublicationDownload> callback) {
            this.callback = callback;
            return this;
        }

        public PublicationDownload build() {
            return new PublicationDownload(publication, priority, callback);
        }
    }

    /**
     * Logs state changes and elapsed time for this download. It is an inner class because it reads
     * the publication, requests and dispatchGroup of its enclosing download. Its Handler is
     * created with the download and so is bound to the looper of the constructing thread.
     */
    public class Logger implements Runnable {
        private boolean enabled;
        private long interval;
        private long intervalTime;
        private long start;
        private long end;
        private Handler handler = new Handler();

        public void enable() {
            this.enable(0);
        }

        /**
         * The interval is in seconds. A value of 0 logs state changes only, with no periodic
         * progress lines.
         */
        public void enable(long interval) {
            this.interval = interval;
            this.enabled = true;
        }

        private void start() {
            this.start = System.currentTimeMillis();
            this.end = 0;
            if (this.interval > 0) {
                intervalTime = 0L;
                // Schedules run() once. run() then reschedules itself until stop() removes the
                // callback on success, failure or cancellation.
                handler.postDelayed(this, interval * 1000);
            }
        }

        private void stop() {
            handler.removeCallbacks(this);
            this.end = System.currentTimeMillis();
        }

        private long time() {
            // While the download is still running, end is 0, so the elapsed time is measured up to
            // now.
            long end = this.end > 0 ? this.end : System.currentTimeMillis();
            return (end - start) / 1000;
        }

        private void log(String message) {
            this.log(time(), message);
        }

        private void log(long time, String message) {
            // Time is printed as minutes:seconds, so 125 s becomes "02:05". The count is the
            // number of finished requests: for 10 requests with 3 still in the group, it prints
            // (7/10).
            Log.d(TAG, String.format("[Log %02d:%02d] %s (%d/%d) %s", time / 60, time % 60, getPublication().getId(), requests.size() - dispatchGroup.getCount(), requests.size(), message));
        }

        private void log(State state) {
            if (enabled) {
                String format = state.name();
                switch (state) {
                    case DOWNLOADING:
                        start();
                        break;
                    case SUCCESS:
                        stop();
                        break;
                    case FAILED:
                        stop();
                        format += " (" + getError() + ")";
                        break;
                    case CANCELLED:
                        stop();
                        break;
                    default:
                        break;
                }
                log(format);
            }
        }

        @Override
        public void run() {
            // The time logged here is a running sum of intervals, not a measured clock. With an
            // interval of 5, it logs 5, 10, 15 and so on.
            intervalTime += interval;
            log(intervalTime, "");
            handler.postDelayed(this, interval * 1000);
        }
    }

    private Publication publication;
    private DispatchGroup dispatchGroup;
    private Callback<PublicationDownload> callback;
    private List<Request> requests;

    public final Logger logger = new Logger();

    private PublicationDownload(Publication publication, Priority priority, Callback<PublicationDownload> callback) {
        // The download id comes from the hash of the publication id, so the same publication
        // always maps to the same id.
        super(publication.getId().hashCode(), priority);

        this.dispatchGroup = new DispatchGroup();
        // Starts empty so that getRequests() builds the requests, and enters the group for each
        // one, on its first call.
        this.requests = Collections.emptyList();

        this.publication = publication;
        this.callback = callback;
        this.init();
    }

    public Publication getPublication() {
        return publication;
    }

    @Override
    protected List<Request> getRequests() {
        // Once built, the list is reused. If the publication has no resources, the list stays
        // empty and is rebuilt on every call.
        if (requests.isEmpty()) {
            requests = Stream.of(publication.getResources()).map(this::buildRequest).withoutNulls().toList();
        }
        return requests;
    }

    @Override
    protected void setCompleted() {
        // Overrides the base completion so that each finished request only leaves the group. The
        // real completion comes from the group's notify set up in init().
        dispatchGroup.leave();
    }

    @Override
    protected void onStateChange(State state) {
        // The callback is told about each state change before the logger records it.
        if (callback != null) {
            callback.invoke(this);
        }
        logger.log(state);
    }

    private void init() {
        // The download only completes once every resource request has left the group
        dispatchGroup.notify(() -> super.setCompleted());
    }

    private Request buildRequest(Link resource) {
        // Each enter here is matched by one leave in setCompleted(), so the group empties only
        // after every request built has completed.
        dispatchGroup.enter();

        final String file = publication.getFile(resource).getPath();
        Request request = new Request(resource.getUrl(), file);
        // Tags each request with this download's id, so all of a publication's files share one
        // group.
        request.setGroupId(getId());
        request.setPriority(getPriority());
        return request;
    }
}
