/*
 * Shows one topic for a limited time. The constructor takes the topic out of the cache, so it must
 * be stored under Key.Topic first, and calls saveLastEdit on it. initialize renders the topic's
 * URL, and each resume starts a timer of the topic's display time in seconds that posts
 * DismissTopicEvent on the main thread.
 */
package be.jalrato.athena.app.core.controller;

import androidx.annotation.NonNull;

import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.controller.topical.TopicalController;
import be.jalrato.athena.app.core.model.Topical;
import be.jalrato.athena.app.core.rx.RxBus;
import be.jalrato.athena.framework.core.controller.BaseController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TopicalScreenController extends BaseController {

    private final UIHandler uiHandler;
    private final Topical.Topic topic;

    private Disposable timeoutDisposable;

    public TopicalScreenController(@NonNull UIHandler uiHandler) {
        this.uiHandler = uiHandler;

        topic = Cache.remove(Key.Topic);
        topic.saveLastEdit();
    }

    @Override
    protected void resume() {
        super.resume();

        // Disposing the previous timer restarts the countdown on every resume, so returning to the
        // screen gives the full display time again.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }

        timeoutDisposable = Observable.timer(topic.getDisplayTime(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> RxBus.getInstance().post(new TopicalController.DismissTopicEvent()));
    }

    @Override
    protected void destroy() {
        // Stops a pending dismiss event from being posted after the screen is destroyed.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }

        super.destroy();
    }

    public void initialize() {
        uiHandler.renderUrl(topic.getUrl());
    }

    public interface UIHandler {

        void renderUrl(@NonNull String url);

    }

}
