/*
 * Entry point that wraps a deferred Single source in a configurable Retry.
 */
package be.jalrato.athena.app.core.rx;

import io.reactivex.SingleSource;

import java.util.concurrent.Callable;

public class Single {

	public static <T> Retry<T> retry(Callable<? extends SingleSource<? extends T>> callable) {
		return new Retry<>(callable);
	}

}
