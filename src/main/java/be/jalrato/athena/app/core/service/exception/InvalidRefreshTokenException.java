/*
 * A checked exception with no message or state, so only its type carries meaning.
 */
package be.jalrato.athena.app.core.service.exception;

public class InvalidRefreshTokenException extends Exception {
}
