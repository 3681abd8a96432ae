package be.jalrato.athena.app.core.service.exception;

import com.bumptech.glide.load.HttpException;

/**
 * <p>Will be thrown when the {@linkplain HttpException} contains the {@link #ERROR_CODE} status code.</p>
 */
public class UnauthorizedException extends Exception {
    /**
     * tryParse matches on this status code.
     */
    public static final int ERROR_CODE = 500;

    /**
     * Returns a new UnauthorizedException only for an HttpException whose status equals
     * ERROR_CODE. Any other throwable is returned unchanged. The replacement keeps no cause.
     */
    public static Throwable tryParse(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException cast = (HttpException) throwable;
            if (cast.getStatusCode() == ERROR_CODE) {
                return new UnauthorizedException();
            }
        }
        return throwable;
    }
}
