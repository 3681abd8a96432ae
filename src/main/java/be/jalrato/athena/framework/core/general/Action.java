package be.jalrato.athena.framework.core.general;

/**
 * A deferred piece of work without arguments or result.
 */
public interface Action {

    void invoke();
}
