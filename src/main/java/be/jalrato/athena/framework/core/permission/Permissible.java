package be.jalrato.athena.framework.core.permission;

import androidx.annotation.StringRes;

/**
 * Work that needs a permission, with the rationale shown when it is denied.
 */
public interface Permissible {

    String getPermission();

    @StringRes
    int getRationale();

    void run();
}
