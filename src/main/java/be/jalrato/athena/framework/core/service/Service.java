/*
 * Every bind returns the same Binder held by this service instance. Its getService hands back the
 * service itself, so a client that casts the binder can call the service directly.
 */
package be.jalrato.athena.framework.core.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * A service that hands itself to whoever binds it.
 */
public abstract class Service extends android.app.Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class Binder extends android.os.Binder {

        public Service getService() {
            return Service.this;
        }
    }
}
