/*
 * Builds and shows alert dialogs through a chain of overloads: each showDialog variant resolves
 * string resources with the context and falls through to one of the two createDialog methods,
 * ending in the String version that assembles the AlertDialog. Parts given as null are left out,
 * so a dialog has only the title, message and buttons that were supplied. Every dialog is
 * non-cancelable, so it closes through its buttons rather than the back key or an outside touch.
 * All showDialog variants but the one taking a button label use the ok string for the positive
 * button, and all show the dialog at once.
 */
package uk.co.syrodex.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Class for dealing with dialogs.
 */
public class DialogUtils {

    /**
     * Show a dialog.
     */
    public static void showDialog(Context context, @StringRes int title, @StringRes int message) {
        // Resolves to the resource-id overload that takes a click listener, passing none, so
        // tapping OK only closes the dialog.
        showDialog(context, title, message, null);
    }

    /**
     * Show a dialog.
     */
    public static void showDialog(final Context context, @StringRes final int title,
                                  final String message) {
        showDialog(context, context.getString(title), message, context.getString(R.string.ok), null);
    }

    /**
     * Show a dialog.
     */
    public static void showDialog(final Context context, @StringRes final int title,
                                  final String message, final DialogInterface.OnClickListener onClickListener) {
        showDialog(context, context.getString(title), message, context.getString(R.string.ok), onClickListener);
    }

    /**
     * Show a dialog.
     */
    public static void showDialog(final Context context, final String title,
                                  final String message) {
        showDialog(context, title, message, context.getString(R.string.ok), null);
    }

    /**
     * Show a dialog.
     */
    public static void showDialog(final Context context, final String title,
                                  final @StringRes int message, final DialogInterface.OnClickListener onClickListener) {
        showDialog(context, title, context.getString(message), context.getString(R.string.ok), onClickListener);
    }

    /**
     * Show a dialog.
     */
    public static void showDialog(final Context context, final String title,
                                  final @StringRes int message) {
        showDialog(context, title, context.getString(message), context.getString(R.string.ok), null);
    }

    /**
     * Show a dialog.
     */
    public static void showDialog(final Context context, final String title, final String message,
            final String okButton, final DialogInterface.OnClickListener onClickListener) {
        // A null cancel label means createDialog adds no negative button.
        Dialog dialog = createDialog(context, title, message, okButton, onClickListener, null, null);
        dialog.show();
    }

    /**
     * Show a dialog.
     */
    public static void showDialog(final Context context, @StringRes final int title, @StringRes final int message,
                                  final DialogInterface.OnClickListener onClickListener) {
        // A cancel id of 0 makes the resource-id createDialog pass a null cancel label, so only
        // the positive button appears.
        Dialog dialog = createDialog(context, title, message, R.string.ok, onClickListener, 0, null);
        dialog.show();
    }

    /**
     * Create a dialog.
     */
    public static AlertDialog createDialog(final Context context, @StringRes final int title, @StringRes final int message,
                                           @StringRes int okButton, final DialogInterface.OnClickListener onClickListener,
                                           int cancelButton, final DialogInterface.OnClickListener onCancelClickListener) {
        // An id of 0 maps to null so that part is skipped; the cancel id is checked with > 0, so a
        // negative id also drops that button. Example: ids (title, 0, ok, 0) give a titled dialog
        // with one button and no message.
        return createDialog(context,
                            title != 0 ? context.getString(title) : null,
                            message != 0 ? context.getString(message) : null,
                            okButton != 0 ? context.getString(okButton) : null, onClickListener,
                            cancelButton > 0 ? context.getString(cancelButton) : null,
                            onCancelClickListener);
    }

    /**
     * Create a dialog.
     */
    public static AlertDialog createDialog(final Context context, final String title, final String message,
            final String okButton, final DialogInterface.OnClickListener onClickListener,
            final String cancelButton, final DialogInterface.OnClickListener onCancelClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The back key and outside touches do not dismiss it; only its buttons can.
        builder.setCancelable(false);

        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (okButton != null) {
            // A null listener still gives a button that closes the dialog when tapped.
            builder.setPositiveButton(okButton, onClickListener);
        }
        if (cancelButton != null) {
            builder.setNegativeButton(cancelButton, onCancelClickListener);
        }

        return builder.create();
    }

    /**
     * Force the dialog to be full screen width.
     *
     * @param dialog The dialog.
     */
    public static void forceDialogFullWidth(Dialog dialog) {
        Window window = dialog.getWindow();

        // getWindow can return null, in which case the dialog is left unchanged.
        if (window != null) {
            // Match-parent width with wrap-content height stretches the dialog across the screen
            // while its height follows the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
