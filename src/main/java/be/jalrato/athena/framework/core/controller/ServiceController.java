/*
 * Keeps a started service bound while its lifecycle owner is started: the constructor starts it,
 * ON_START binds, ON_STOP unbinds and ON_DESTROY stops it, so the service field is set only
 * between connection and disconnection.
 */
package be.jalrato.athena.framework.core.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import be.jalrato.athena.framework.core.service.Service;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public abstract class ServiceController<S extends Service> extends BaseController implements ServiceConnection {

    private Context context;

    private Intent intent;

    @Nullable
    protected S service;

    public ServiceController(Context context) {
        this.context = context;

        // getService runs here, during the superclass constructor and before subclass fields are
        // assigned, so overrides must not read those fields.
        init();
    }

    private void init() {
        intent = new Intent(context, getService());
        context.startService(intent);
    }

    @Override
    protected void start() {
        super.start();

        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void stop() {
        super.stop();

        context.unbindService(this);
    }

    @Override
    protected void destroy() {
        super.destroy();

        context.stopService(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The bound service's onBind must return a Service.Binder, or this cast throws
        // ClassCastException.
        Service.Binder binder = (Service.Binder) service;
        this.service = (S) binder.getService();

        onConnectionEstablished(this.service);
    }

    protected void onConnectionEstablished(S service) {}

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Null again after a disconnect, as before the first connection.
        this.service = null;
    }

    @NonNull
    protected abstract Class<S> getService();
}
