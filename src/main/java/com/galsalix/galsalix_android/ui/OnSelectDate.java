/*
 * Callback handing over a chosen date as a Calendar plus a string.
 */
package com.galsalix.galsalix_android.ui;

import java.util.Calendar;

public interface OnSelectDate {
    void selectDate(Calendar calendar, String dateString);
}
