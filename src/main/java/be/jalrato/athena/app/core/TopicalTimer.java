/*
 * Polls the topic service on a fixed interval while the app is in the foreground and posts a
 * displayable topic to RxBus as a RenderTopicEvent. The single instance observes the process
 * lifecycle, so ON_START and ON_STOP flip the foreground flag that each tick reads. start builds
 * one Rx chain and stop disposes it; the running flag makes a repeated call to either one do
 * nothing.
 */
package be.jalrato.athena.app.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import be.jalrato.athena.app.core.controller.topical.TopicalController;
import be.jalrato.athena.app.core.model.Topical;
import be.jalrato.athena.app.core.model.Topical.Topic;
import be.jalrato.athena.app.core.model.Topical.Type;
import be.jalrato.athena.app.core.rx.RxBus;
import be.jalrato.athena.app.core.service.ServiceManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import static be.jalrato.athena.app.core.Constants.TOPIC_REQUEST_INTERVAL_SECONDS;

public class TopicalTimer implements LifecycleObserver {

    private static final TopicalTimer instance = new TopicalTimer();

    private boolean running = false;
    private boolean isInForeground = true;
    /**
     * Stays true until the first topic reaches the subscriber, so news remains eligible on every
     * tick until then, not only on the first.
     */
    private boolean isFirstStatusCheck = true;

    private Disposable intervalDisposable;

    public static TopicalTimer getInstance() {
        return instance;
    }

    private TopicalTimer() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void start() {
        if (!running) {
            running = true;
            // The first tick comes after 5 seconds, then one every TOPIC_REQUEST_INTERVAL_SECONDS;
            // switchMap drops a request still pending when the next tick arrives, and
            // onErrorResumeNext turns a failed request into an empty result so the interval keeps
            // running.
            intervalDisposable = Observable
                    .interval(5, TOPIC_REQUEST_INTERVAL_SECONDS, TimeUnit.SECONDS)
                    .switchMap(aLong -> shouldRequestTopics())
                    .switchMap(shouldRequest -> requestTopics(shouldRequest)
                            .onErrorResumeNext(Observable.empty()))
                    .switchMap(topical -> getDisplayableTopic(topical))
                    .map(topic -> {
                        isFirstStatusCheck = false;
                        return topic;
                    })
                    .subscribe(topic -> RxBus.getInstance().post(new TopicalController.RenderTopicEvent(topic)));
        }
    }

    public void stop() {
        if (running) {
            running = false;
            // After disposal, start can build a fresh chain.
            intervalDisposable.dispose();
        }
    }

    private Observable<Topical> requestTopics(boolean shouldRequest) {
        return shouldRequest ?
                ServiceManager.getInstance().requestTopics().toObservable() : Observable.empty();
    }

    private Observable<Boolean> shouldRequestTopics() {
        return Observable.just(isInForeground);
    }

    // a malfunction topic takes precedence; news is only shown on the first status check
    private Observable<Topic> getDisplayableTopic(@NonNull Topical topical) {
        final Topic news = topical.getTopic(Type.NEWS);
        final Topic malfunction = topical.getTopic(Type.MALFUNCTION);
        // Example: an active malfunction edited after its saved edit wins even when there is fresh
        // news; news shows only if the malfunction is inactive and no topic has been emitted yet.
        if (canTopicBeDisplayed(malfunction)) {
            return Observable.just(malfunction);
        } else if (!malfunction.isActive() && canTopicBeDisplayed(news) && isFirstStatusCheck) {
            return Observable.just(news);
        } else {
            return Observable.empty();
        }
    }

    private boolean canTopicBeDisplayed(@NonNull Topic topic) {
        // The check is strictly after, so a topic whose last edit equals the saved one counts as
        // already seen.
        return topic.isActive() && topic.getLastEdit().after(topic.getSavedLastEdit());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onMoveToForeground() {
        isInForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onMoveToBackground() {
        isInForeground = false;
    }
}
