// The project's stand-in for the fetch2 download library (only the members the app calls).
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Downloads requests over HTTP on background threads, at most the configured number at once.
 * Queued requests start by priority (HIGH first), in enqueue order within a priority. All listener
 * events are posted to the main thread, and a cancelled request reports nothing further, even
 * for events already posted.
 */
public class Fetch {

    public static class Impl {

        /**
         * Queue and task state live only in this object. Fetch2 records downloads in a database
         * that outlives the process.
         */
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final int limit;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final TreeSet<Task> queue = new TreeSet<>(Comparator
            .comparing((Task task) -> task.priority).reversed()
            .thenComparingLong(task -> task.order));
    // Tasks whose thread has not returned yet, cancelled ones included. They hold a slot, and a
    // request with the same id (so the same file) waits until they are gone.
    private final Map<Integer, Task> live = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "fetch");
        thread.setDaemon(true);
        return thread;
    });
    private long order;
    private boolean closed;

    private Fetch(FetchConfiguration configuration) {
        this.limit = configuration.concurrentLimit;
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    /**
     * A request whose id is already queued or running is skipped. A queued one only takes the
     * priority of the new request when that is higher.
     */
    public synchronized void enqueue(List<Request> requests) {
        // Requests enqueued after close are dropped silently here. Fetch2 throws an exception for
        // calls on a closed instance.
        if (closed) {
            return;
        }
        for (Request request : requests) {
            Task queued = null;
            for (Task task : queue) {
                if (task.request.getId() == request.getId()) {
                    queued = task;
                }
            }
            Task running = live.get(request.getId());
            if (running != null && !running.cancelled) {
                continue;
            }
            if (queued != null) {
                if (queued.priority.compareTo(request.getPriority()) >= 0) {
                    continue;
                }
                queue.remove(queued);
            }
            queue.add(new Task(request, order++));
        }
        schedule();
    }

    public void cancelGroup(int groupId) {
        cancel(request -> request.getGroupId() == groupId);
    }

    public void cancelAll() {
        cancel(request -> true);
    }

    public synchronized void close() {
        cancelAll();
        closed = true;
        executor.shutdown();
    }

    /**
     * A cancelled task reports nothing to the listeners here. Fetch2 reports a cancellation
     * through the listener's onCancelled callback.
     */
    private synchronized void cancel(Predicate<Request> filter) {
        queue.removeIf(task -> filter.test(task.request));
        for (Task task : live.values()) {
            if (filter.test(task.request)) {
                task.cancelled = true;
            }
        }
    }

    private synchronized void schedule() {
        Iterator<Task> iterator = queue.iterator();
        while (live.size() < limit && iterator.hasNext()) {
            Task task = iterator.next();
            if (!live.containsKey(task.request.getId())) {
                iterator.remove();
                live.put(task.request.getId(), task);
                executor.execute(task);
            }
        }
    }

    private synchronized void finish(Task task) {
        live.remove(task.request.getId(), task);
        if (!closed) {
            schedule();
        }
    }

    private void post(Task task, Consumer<FetchListener> event) {
        handler.post(() -> {
            for (FetchListener listener : listeners) {
                if (!task.cancelled) {
                    event.accept(listener);
                }
            }
        });
    }

    private final class Task implements Runnable {

        final Request request;
        final Priority priority;
        final long order;
        volatile boolean cancelled;

        Task(Request request, long order) {
            this.request = request;
            this.priority = request.getPriority() != null ? request.getPriority() : Priority.NORMAL;
            this.order = order;
        }

        @Override
        public void run() {
            try {
                if (!cancelled) {
                    post(this, listener -> listener.onStarted(request));
                    Error error = download();
                    if (!cancelled) {
                        post(this, error == Error.NONE
                                ? listener -> listener.onCompleted(request)
                                : listener -> listener.onError(request, error));
                    }
                }
            }
            finally {
                finish(this);
            }
        }

        /**
         * Returns NONE when cancelled.
         */
        private Error download() {
            Error error;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int status = connection.getResponseCode();
                if (status < 200 || status > 299) {
                    return Error.REQUEST_NOT_SUCCESSFUL;
                }
                write(connection, new File(request.getFile()));
                error = Error.NONE;
            }
            catch (IOException e) {
                String message = e.getMessage();
                error = message != null && message.contains("No space left")
                        ? Error.NO_STORAGE_SPACE : Error.UNKNOWN_IO_ERROR;
            }
            catch (Exception e) {
                error = Error.UNKNOWN;
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return error;
        }

        /**
         * The file is deleted again unless every byte was written and closed.
         */
        private void write(HttpURLConnection connection, File file) throws IOException {
            long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean written = false;
            try {
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int reported = 0;
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int progress = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                        if (progress != reported) {
                            reported = progress;
                            post(this, listener -> listener.onProgress(request, progress));
                        }
                    }
                }
                written = !cancelled;
            }
            finally {
                if (!written) {
                    file.delete();
                }
            }
        }
    }
}
