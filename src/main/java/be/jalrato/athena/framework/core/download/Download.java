package be.jalrato.athena.framework.core.download;

import be.jalrato.athena.framework.core.general.Callback;

import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of requests downloaded as one unit by a {@link Downloader}. Its requests carry its id as
 * group id. The Downloader moves its state on the main thread, and every move is passed to
 * {@link #onStateChange(State)}.
 */
public abstract class Download {

    private final int id;
    private final Priority priority;

    private State state = State.QUEUED;
    private Error error = Error.NONE;

    private final Map<Integer, Integer> progresses = new HashMap<>();
    private int requestCount;
    private int progress;

    private Callback<Download> onProgressListener;

    protected Download(int id, Priority priority) {
        this.id = id;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public Priority getPriority() {
        return priority;
    }

    public State getState() {
        return state;
    }

    /**
     * The error of a FAILED download, otherwise NONE.
     */
    public Error getError() {
        return state == State.FAILED ? error : Error.NONE;
    }

    /**
     * The mean percentage (0-100) over all requests; a request that has not reported yet counts as
     * 0.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Called with this download each time its progress changes. Null removes the listener.
     */
    public void setOnProgressListener(Callback<Download> listener) {
        this.onProgressListener = listener;
    }

    protected abstract List<Request> getRequests();

    /**
     * Called once for each completed request. By default the first call ends the download with
     * SUCCESS, so a download of several requests overrides it and calls super once all are done.
     */
    protected void setCompleted() {
        setState(State.SUCCESS);
    }

    /**
     * Called after every state change, with the new state.
     */
    protected void onStateChange(State state) {
    }

    /**
     * Clears the error and progress of an earlier run before the requests are queued again.
     */
    void reset(int requestCount) {
        this.requestCount = requestCount;
        this.error = Error.NONE;
        this.progresses.clear();
        this.progress = 0;
    }

    void setState(State state) {
        this.state = state;
        onStateChange(state);
    }

    void setError(Error error) {
        this.error = error;
    }

    /**
     * Records the percentage of one request and notifies the listener if the mean changed.
     */
    void setProgress(int requestId, int requestProgress) {
        progresses.put(requestId, requestProgress);

        int sum = 0;
        for (int value : progresses.values()) {
            sum += value;
        }
        int mean = Math.min(100, sum / Math.max(requestCount, progresses.size()));

        if (mean != progress) {
            progress = mean;
            if (onProgressListener != null) {
                onProgressListener.invoke(this);
            }
        }
    }

    boolean isActive() {
        return state == State.QUEUED || state == State.DOWNLOADING;
    }
}
