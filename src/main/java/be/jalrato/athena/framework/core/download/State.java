/*
 * The states a download moves through; QUEUED and DOWNLOADING count as active.
 */
package be.jalrato.athena.framework.core.download;

public enum State {
    QUEUED, DOWNLOADING, SUCCESS, FAILED, CANCELLED
}
