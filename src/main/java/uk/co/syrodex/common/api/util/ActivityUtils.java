/*
 * Shows a standard error dialog for a failed API call. It uses the response's own error message
 * when it has one, and a generic string resource otherwise.
 */
package uk.co.syrodex.common.api.util;

import android.content.Context;
import android.content.DialogInterface;

import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.R;
import uk.co.syrodex.common.util.DialogUtils;

public class ActivityUtils {

    public static void showApiCallErrorDialog(Context context, ApiResponse<?> response) {
        // Same dialog, with no click listener attached.
        showApiCallErrorDialog(context, response, null);
    }

    public static void showApiCallErrorDialog(Context context, ApiResponse<?> response, DialogInterface.OnClickListener onClickListener) {
        DialogUtils.showDialog(context, R.string.api_error_title, response.getErrorMessage() != null ? response.getErrorMessage() : context.getString(R.string.api_error_message), onClickListener);
    }
}
