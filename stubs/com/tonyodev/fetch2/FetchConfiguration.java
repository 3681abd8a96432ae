// The project's stand-in for the fetch2 download library (only the members the app calls).
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {

    final int concurrentLimit;

    private FetchConfiguration(int concurrentLimit) {
        this.concurrentLimit = Math.max(1, concurrentLimit);
    }

    public static class Builder {

        private int concurrentLimit = 1;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = limit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(concurrentLimit);
        }
    }
}
