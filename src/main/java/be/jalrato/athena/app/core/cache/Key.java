/*
 * Slots under which Cache stores its values.
 */
package be.jalrato.athena.app.core.cache;

public enum Key {

    AUTHORIZATION_CODE,
    PUBLICATION_READER,
    PUBLICATION_DETAIL,
    Topic
}
