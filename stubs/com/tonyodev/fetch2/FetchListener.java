// The project's stand-in for the fetch2 download library (only the members the app calls).
package com.tonyodev.fetch2;

/**
 * Receives request events, always on the main thread. Progress is a percentage (0-100).
 */
public interface FetchListener {

    void onStarted(Request request);

    void onProgress(Request request, int progress);

    void onCompleted(Request request);

    void onError(Request request, Error error);
}
