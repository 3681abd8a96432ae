package be.jalrato.athena.app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import be.jalrato.athena.R;
import be.jalrato.athena.framework.core.general.Action;

/**
 * Builds the app's dialogs. They are returned unshown, so the caller can keep them and dismiss
 * them with its screen.
 */
public class Dialogs {

    public static void dismiss(@Nullable Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public static AlertDialog error(@NonNull Context context, @StringRes int title, @StringRes int message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, null)
                .create();
    }

    /**
     * The action runs when the message is confirmed; the dialog cannot be cancelled otherwise.
     */
    public static AlertDialog message(@NonNull Context context, @StringRes int title, @StringRes int message, @NonNull Action action) {
        return webError(context, title, context.getString(message), action);
    }

    public static AlertDialog webError(@NonNull Context context, @StringRes int title, String message, @NonNull Action action) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> action.invoke())
                .create();
    }

    /**
     * The action runs on yes only.
     */
    public static AlertDialog confirmation(@NonNull Context context, @StringRes int message, @NonNull Action action) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.label_yes, (dialog, which) -> action.invoke())
                .setNegativeButton(R.string.label_no, null)
                .create();
    }

    /**
     * Shows the progress bar under the title; the cancel button runs the action.
     */
    public static AlertDialog download(@NonNull Context context, String title, @NonNull ProgressBar progress, @NonNull Action cancel) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(progress)
                .setCancelable(false)
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> cancel.invoke())
                .create();
    }
}
