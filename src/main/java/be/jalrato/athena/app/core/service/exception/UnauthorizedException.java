package be.jalrato.athena.app.core.service.exception;

import retrofit2.HttpException;

/**
 * <p>Will be thrown when Retrofit's {@linkplain HttpException} carries the {@link #ERROR_CODE} status code.</p>
 */
public class UnauthorizedException extends Exception {
    /**
     * tryParse matches on this status code.
     */
    public static final int ERROR_CODE = 500;

    /**
     * Returns a new UnauthorizedException only for a Retrofit HttpException whose code() equals
     * ERROR_CODE. Any other throwable is returned unchanged. The replacement keeps no cause.
     */
    public static Throwable tryParse(Throwable throwable) {
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == ERROR_CODE) {
            return new UnauthorizedException();
        }
        return throwable;
    }
}
