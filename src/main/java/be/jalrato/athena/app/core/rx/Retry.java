package be.jalrato.athena.app.core.rx;

import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

/**
 * This wrapper on top of {@link io.reactivex.Single#retryWhen(Function)} allows us to define multiple
 * recovery possibilities.
 * <p>
 * The returned {@link io.reactivex.Single} will indeed execute {@link #callable} to continuously invoke
 * its source. Will recovery (in between) follow for any of the errors captures in
 * {@link #recoveries}.
 * Any prior error mapping <b>before</b> passing these on as source will allow controlled
 * error propagation.
 * <p>
 * If at any point a unrecoverable error occurs, the (mapped) error will be sourced.
 *
 * @param <T> type of the resulting observable
 */
public class Retry<T> {

	private static final String TAG = "Retry";

	private static final Function<? super Throwable, ? extends Throwable> NOOP_MAPPER = it -> it;

	/**
	 * Deferred: every resubscription calls it again, so each attempt builds a fresh source.
	 */
	private Callable<? extends SingleSource<? extends T>> callable;
	private Function<? super Throwable, ? extends Throwable> mapper;
	private List<Recovery> recoveries;

	Retry(Callable<? extends SingleSource<? extends T>> callable) {
		this.callable = callable;
		this.recoveries = Collections.emptyList();
		this.mapper = NOOP_MAPPER;
	}

	/**
	 * Prior to passing any error to a {@link Recovery} we take the opportunity to map it at
	 * custom discretion.
	 *
	 * @param mapper to be applied to any passing error prior to passing back to recoveries
	 */
	public Retry<T> map(@NonNull Function<? super Throwable, ? extends Throwable> mapper) {
		// Replaces any earlier mapper. The mapped error is both what recoveries see and what is
		// finally emitted.
		this.mapper = mapper;
		return this;
	}

	/**
	 * The actual retry operator behaviour.
	 * Whenever any error is passed to be recovered, will the operation possible suspend until
	 * a matching {@link Recovery#publisher()} successfully executes.
	 *
	 * @param recoveries to be set for evaluation
	 * @return a new {@link io.reactivex.Single} that will allow (partial) recovery for any error at any point
	 */
	public io.reactivex.Single<T> with(@NonNull Recovery... recoveries) {
		// Replaces any earlier recoveries; map must be called before this to take effect.
		this.recoveries = Arrays.asList(recoveries);
		return io.reactivex.Single.defer(callable).retryWhen(this::eval);
	}

	/**
	 * Will evaluate the incoming error if a recovery is present.
	 * This will recover if; the error maps and the accompanied {@link Recovery} accepts the error.
	 */
	private Publisher<?> eval(Flowable<Throwable> source) {
		return source
			.map(mapper)
			.flatMap(it -> {
				// The first matching recovery wins. One over its limit does not match, so later
				// recoveries still get a chance.
				for (Recovery recovery : recoveries) {
					if (recovery.isMatch(it)) {
						// Whatever this publisher emits triggers resubscription to the callable.
						return recovery.publisher();
					}
				}
				// No recovery matched, so the mapped error ends the Single.
				return Flowable.error(it);

			});
	}

	public abstract static class Recovery {

		private int maxAttempts;
		/**
		 * Never reset, so attempts are counted across all errors this instance sees, not per error
		 * type. Reusing an instance across Singles shares the count.
		 */
		private AtomicInteger counter;

		public Recovery(int maxAttempts) {
			this.maxAttempts = maxAttempts;
			this.counter = new AtomicInteger();
		}

		/**
		 * By default we assume the recovery will accept all errors.
		 * Recovery will happen when; {@link #isMatch(Throwable)} is 'true'.
		 */
		protected boolean accept(@NonNull Throwable t) {
			return true;
		}

		protected abstract Publisher<?> publisher();

		private boolean isMatch(@NonNull Throwable t) {
			if (accept(t)) {
				Log.d(TAG, String.format("[Log %s] %s is allowed %d recovery attempt(s)", getClass().getSimpleName(), t.getClass().getSimpleName(), maxAttempts));
				// With maxAttempts 2: the first and second calls return true, and the third and
				// later return false. maxAttempts 0 never recovers.
				if (counter.incrementAndGet() <= maxAttempts) {
					Log.d(TAG, String.format("[Log %s] Recovery attempt #%d (%d left)", getClass().getSimpleName(), counter.get(), maxAttempts - counter.get()));
					return true;
				} else {
					Log.d(TAG, String.format("[Log %s] Max recovery attempts (%d) exceeded, failing with %s", getClass().getSimpleName(), maxAttempts, t.getClass().getSimpleName()));
				}
			}
			return false;
		}

	}
}
