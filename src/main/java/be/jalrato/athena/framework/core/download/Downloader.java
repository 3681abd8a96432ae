package be.jalrato.athena.framework.core.download;

import android.content.Context;

import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs downloads through Fetch. A download is remembered by id from enqueue until it succeeds,
 * fails or is cancelled. Request events are matched to it by their group id; events of ids no
 * longer remembered are ignored. Fetch delivers events on the main thread, and the methods here are
 * meant to be called from it too.
 */
public class Downloader {

    private final Fetch fetch;
    private final Map<Integer, Download> downloads = new HashMap<>();

    public Downloader(Context context, int concurrentLimit) {
        FetchConfiguration configuration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(concurrentLimit)
                .build();

        fetch = Fetch.Impl.getInstance(configuration);
        fetch.addListener(new Listener());
    }

    /**
     * A later download with the same id replaces the remembered one. Requests of that id still
     * queued or running in Fetch are not queued again; their events go to the new download.
     */
    public void enqueue(Download download) {
        List<Request> requests = download.getRequests();

        download.reset(requests.size());
        downloads.put(download.getId(), download);
        download.setState(State.QUEUED);

        fetch.enqueue(requests);
    }

    /**
     * Stops all requests of the download's group. Only a queued or downloading download moves to
     * CANCELLED; a finished one keeps its state.
     */
    public void cancel(Download download) {
        fetch.cancelGroup(download.getId());
        downloads.remove(download.getId());

        if (download.isActive()) {
            download.setState(State.CANCELLED);
        }
    }

    public void cancelAll() {
        fetch.cancelAll();

        List<Download> cancelled = new ArrayList<>(downloads.values());
        downloads.clear();

        for (Download download : cancelled) {
            if (download.isActive()) {
                download.setState(State.CANCELLED);
            }
        }
    }

    /**
     * Stops every request and the Fetch threads. Remembered downloads are forgotten without
     * further callbacks.
     */
    public void close() {
        downloads.clear();
        fetch.close();
    }

    private class Listener implements FetchListener {

        @Override
        public void onStarted(Request request) {
            start(downloads.get(request.getGroupId()));
        }

        @Override
        public void onProgress(Request request, int progress) {
            Download download = downloads.get(request.getGroupId());
            if (download != null) {
                start(download);
                download.setProgress(request.getId(), progress);
            }
        }

        @Override
        public void onCompleted(Request request) {
            Download download = downloads.get(request.getGroupId());
            if (download != null) {
                download.setProgress(request.getId(), 100);
                download.setCompleted();

                if (download.getState() == State.SUCCESS) {
                    downloads.remove(download.getId(), download);
                }
            }
        }

        /**
         * The first error fails the whole download; the rest of its group is cancelled.
         */
        @Override
        public void onError(Request request, Error error) {
            Download download = downloads.remove(request.getGroupId());
            if (download != null) {
                fetch.cancelGroup(download.getId());

                download.setError(error);
                download.setState(State.FAILED);
            }
        }

        /**
         * DOWNLOADING is entered once, by the first started request. A progress event also counts
         * as a start, for a download that replaced one whose requests were already running.
         */
        private void start(Download download) {
            if (download != null && download.getState() == State.QUEUED) {
                download.setState(State.DOWNLOADING);
            }
        }
    }
}
