/*
 * Sets up process-wide services when the application starts: stored preferences first, then the
 * shared database through DatabaseManager, then network receivers through NetworkManager.
 */
package be.jalrato.athena.app;

import android.app.Application;

import be.jalrato.athena.app.core.database.AthenaDatabase;
import be.jalrato.athena.app.core.misc.Storage;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.framework.core.network.NetworkManager;

import com.squareup.leakcanary.LeakCanary;

import static be.jalrato.athena.app.core.Constants.DATABASE_VERSION;

public class App extends Application {

    @Override
    public void onCreate() {
        // super.onCreate runs before any setup; DATABASE_VERSION is a compile-time constant, so
        // reading it here does not load Constants or trigger its settings reads.
        super.onCreate();

        // init storage preferences
        Storage.initialize(this);

        // init database
        DatabaseManager.getInstance()
                       .initialize(new AthenaDatabase(this, "athena.db", DATABASE_VERSION), true);

        // init network receivers
        NetworkManager.getInstance().initialize(this);
    }

    private void startLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
    }
}
