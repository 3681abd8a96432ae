/*
 * Runs an action that needs a runtime permission, asking through the UIHandler when the permission
 * is not yet held. eval runs a Permissible at once if the permission is granted, otherwise parks
 * it in pending under its permission string and asks the UI to request it; the host then passes
 * the outcome to processPermissionResult, which runs the action, shows a retry rationale or points
 * to the app settings.
 */
package be.jalrato.athena.framework.core.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import be.jalrato.athena.R;
import be.jalrato.athena.framework.core.enums.PermissionResult;
import be.jalrato.athena.framework.core.general.Action;
import be.jalrato.athena.framework.core.permission.Permissible;

import java.util.HashMap;
import java.util.Map;

public abstract class PermissionController extends BaseController {

    public interface UIHandler {
        void renderPermissionRequest(String permission);
        void renderPermissionRationale(@StringRes int rationale, @StringRes int label, Action action);
        void renderApplicationSettings();
    }

    private UIHandler uiHandler;

    private Context context;

    /**
     * Keyed by permission string, so a second eval for the same permission before its result
     * arrives replaces the earlier Permissible.
     */
    private Map<String, Permissible> pending;

    public PermissionController(UIHandler uiHandler, Context context) {
        this.uiHandler = uiHandler;
        this.context = context;

        pending = new HashMap<>();
    }

    public void processPermissionResult(String permission, PermissionResult permissionResult) {
        // Results for permissions never parked by eval, or already granted and removed, are
        // ignored.
        Permissible registered = pending.get(permission);
        if (registered != null) {
            switch (permissionResult) {
                case GRANTED:
                    pending.remove(permission).run();
                    break;
                // Denied entries stay in pending, so the retry action's new request can still find
                // and run them once granted.
                case DENIED:
                    uiHandler.renderPermissionRationale(registered.getRationale(), R.string.action_label_retry, () -> uiHandler.renderPermissionRequest(permission));
                    break;
                case DENIED_FOREVER:
                    uiHandler.renderPermissionRationale(registered.getRationale(), R.string.action_label_settings, () -> uiHandler.renderApplicationSettings());
                    break;
            }
        }
    }

    protected void eval(Permissible permissible) {
        String permission = permissible.getPermission();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            permissible.run();
        } else {
            pending.put(permission, permissible);
            uiHandler.renderPermissionRequest(permission);
        }
    }
}
