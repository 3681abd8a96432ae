package be.jalrato.athena.framework.core.controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * This class represent the base class for each controller that needs to react on UI events created by Android, added as LifeCycle observer.
 *
 */
public abstract class BaseController implements LifecycleObserver {

    /**
     * These package-private handlers receive the lifecycle events and forward them to the
     * protected hooks. Subclasses override start(), stop() and the others instead of annotating
     * methods.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        stop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        destroy();
    }

    /**
     * {@link Lifecycle.Event#ON_START}
     */
    protected void start() {}

    /**
     * {@link Lifecycle.Event#ON_PAUSE}
     */
    protected void pause() {}

    /**
     * {@link Lifecycle.Event#ON_RESUME}
     */
    protected void resume() {}

    /**
     * {@link Lifecycle.Event#ON_STOP}
     */
    protected void stop() {}

    /**
     * {@link Lifecycle.Event#ON_DESTROY}
     */
    protected void destroy() {}
}
