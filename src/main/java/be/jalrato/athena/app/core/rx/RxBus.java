package be.jalrato.athena.app.core.rx;

import androidx.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Will allow decoupling of publishers and subscribers with respect to the main thread.
 * This will allow fire-and-forget style of event-based actions.
 * <p>
 * Whenever a class is not accessible or when we want to broadcast without caring about recovery or
 * to which subscriber;
 */
public class RxBus {

	private static final RxBus ourInstance = new RxBus();

	private final Subject<Object> mBusSubject;

	private RxBus() {
		// Serialized so post may be called from any thread concurrently.
		mBusSubject = PublishSubject.create().toSerialized();
	}

	public static RxBus getInstance() {
		return ourInstance;
	}

	public <T> Disposable register(Class<T> eventType, Consumer<T> action) {
		return register(eventType, action, AndroidSchedulers.mainThread());
	}

	public <T> Disposable register(Class<T> eventType, Consumer<T> action, @NonNull Scheduler scheduler) {
		// Exact class match: events of a subclass of eventType are not delivered.
		return mBusSubject.filter(it -> it.getClass().equals(eventType))
			.map(it -> (T) it)
			.observeOn(scheduler)
			.subscribe(action);
	}

	public void post(Object event) {
		// Only current registrations receive it; an event with no subscriber is dropped. A null
		// event is rejected by RxJava.
		mBusSubject.onNext(event);
	}
}
