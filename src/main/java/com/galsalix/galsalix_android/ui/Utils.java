/*
 * Static helpers for simple dialogs and for date text. One shows a yes/no question and reports the
 * answer to a callback. Another shows a date picker that reports the picked date both as a
 * Calendar and as text in the device's date format, and two formatters turn a Date into text. The
 * show methods return nothing, so results arrive only through the passed callbacks.
 */
package com.galsalix.galsalix_android.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static void showQueryDialog(Context context, String message, String viewTitle, final OnQueryResult viewHandler) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(viewTitle);
        dialog.setMessage(message);
        // No reports 0 and Yes reports 1, always with null as the first argument. With a null
        // handler, both buttons just close the dialog.
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (viewHandler != null)
                    viewHandler.onQueryResult(null, 0);
            }
        });
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (viewHandler != null)
                    viewHandler.onQueryResult(null, 1);
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    public static void showDatePicker(final Context context, Calendar defaultDate, final OnSelectDate callback) {
        final Calendar now = Calendar.getInstance();
        // A null defaultDate makes the picker start on today.
        if (defaultDate == null) {
            defaultDate = now;
        }
        final int year = defaultDate.get(Calendar.YEAR);
        // Calendar months start at 0, which is also the month index DatePickerDialog expects, so
        // March is 2.
        final int month = defaultDate.get(Calendar.MONTH);
        final int day = defaultDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                if (callback != null) {
                    // Starts from the current time, so the returned Calendar keeps the current
                    // hour, minute and second, and only the year, month and day are replaced.
                    Calendar selected = Calendar.getInstance();
                    selected.set(y, m, d);
                    String value = Utils.formatDate(selected.getTime(), context);
                    callback.selectDate(selected, value);
                }
            }
        }, year, month, day);
        dialog.updateDate(year, month, day);
        // Not cancelable, so the dialog closes only through its buttons; the Cancel button does
        // nothing except close it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ignore
            }
        });
        dialog.show();
    }

    public static String formatDate(Date date, Context context) {
        // Uses the device's short date format, so the text varies with locale settings.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(date);
    }

    public static String formatDateYYYYMMDD(Date date, Context context) {
        // A fixed pattern that ignores locale, with the month and day zero-padded to two digits,
        // so month 3, day 5 gives -03-05 after the four-digit year.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }


}
