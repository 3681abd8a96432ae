/*
 * Three results a permission request can report: granted, denied, or denied forever.
 */
package be.jalrato.athena.framework.core.enums;

public enum PermissionResult {

    GRANTED,
    DENIED,
    DENIED_FOREVER
}
