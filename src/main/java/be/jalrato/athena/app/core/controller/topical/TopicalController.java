/*
 * Shows or hides the topic screen in response to events posted on the shared RxBus. The
 * constructor subscribes to render and dismiss events, and initialize() starts the TopicalTimer. A
 * render event first hides the current screen, then stores the topic in the Cache under Key.Topic,
 * and then tells the UIHandler to show the screen. While the controller is paused, both events are
 * ignored. destroy() disposes the subscriptions before the base teardown runs.
 */
package be.jalrato.athena.app.core.controller.topical;

import be.jalrato.athena.app.core.TopicalTimer;
import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.model.Topical;
import be.jalrato.athena.app.core.rx.RxBus;
import be.jalrato.athena.framework.core.controller.BaseController;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;

public class TopicalController extends BaseController {

    public interface UIHandler {
        void renderTopicScreen(boolean visible);
    }

    public static class RenderTopicEvent {
        private final Topical.Topic topic;

        public RenderTopicEvent(@NonNull Topical.Topic topic) {
            this.topic = topic;
        }
    }

    public static class DismissTopicEvent {
    }

    /**
     * Set by pause() and cleared by resume(); while it is true, render and dismiss events are
     * dropped rather than queued.
     */
    private boolean paused;
    private final UIHandler uiHandler;
    private final CompositeDisposable cd;

    public TopicalController(@NonNull UIHandler uiHandler) {
        this.paused = false;
        this.uiHandler = uiHandler;
        this.cd = new CompositeDisposable();

        // Both subscriptions are held in cd so that destroy() can release them together; without
        // that, the bus would keep calling into a destroyed controller.
        cd.add(RxBus.getInstance().register(RenderTopicEvent.class, event -> renderTopicScreen(event.topic)));
        cd.add(RxBus.getInstance().register(DismissTopicEvent.class, event -> hideTopicScreen()));
    }

    public void initialize() {
        TopicalTimer.getInstance().start();
    }

    @Override
    protected void resume() {
        super.resume();
        paused = false;
    }

    @Override
    protected void pause() {
        super.pause();
        paused = true;
    }

    @Override
    protected void destroy() {
        cd.dispose();
        super.destroy();
    }

    private void renderTopicScreen(@NonNull Topical.Topic topic) {
        if (!paused) {
            hideTopicScreen();
            // The topic is cached before the UI is told to render, so the screen can read it from
            // the Cache under Key.Topic when it appears.
            Cache.put(Key.Topic, topic);
            uiHandler.renderTopicScreen(true);
        }
    }

    private void hideTopicScreen() {
        if (!paused) {
            uiHandler.renderTopicScreen(false);
        }
    }
}
