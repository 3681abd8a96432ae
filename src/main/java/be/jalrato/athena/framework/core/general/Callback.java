package be.jalrato.athena.framework.core.general;

/**
 * Receives one value.
 */
public interface Callback<T> {

    void invoke(T value);
}
