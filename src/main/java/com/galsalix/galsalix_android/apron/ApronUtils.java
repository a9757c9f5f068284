/*
 * Static helpers that style and fill an apron header view group, whose children are found by fixed
 * ids, and that build the date formats and ordinal date text used around it. switchToEditMode and
 * switchToViewMode undo each other. Edit mode paints the group gray with white text and hides the
 * edit view. View mode restores the condition colour, the dark gray text and the edit view.
 * Condition colours come from getBackgroundColor, resolved through the application context.
 */
package com.galsalix.galsalix_android.apron;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ApronUtils {

    /**
     * The group must contain apronNumberView, apronIdLabelView, editView, nextTestLabelView and
     * apronTestDateView; if one is missing, findViewById returns null and the call throws
     * NullPointerException.
     */
    public static void switchToEditMode(ViewGroup apronGroup, Context context) {
        apronGroup.setBackgroundColor(context.getResources().getColor(R.color.gray));
        ((TextView) apronGroup.findViewById(R.id.apronNumberView)).setTextColor(context.getResources().getColor(android.R.color.white));
        ((TextView)apronGroup.findViewById(R.id.apronIdLabelView)).setTextColor(context.getResources().getColor(android.R.color.white));
        apronGroup.findViewById(R.id.editView).setVisibility(View.GONE);
        ((TextView) apronGroup.findViewById(R.id.nextTestLabelView)).setTextColor(context.getResources().getColor(android.R.color.white));
        ((TextView) apronGroup.findViewById(R.id.apronTestDateView)).setTextColor(context.getResources().getColor(android.R.color.white));
    }

    public static void switchToViewMode(ApronStatus status, ViewGroup apronGroup, Context context) {
        // A null status throws NullPointerException at the switch inside getBackgroundColor.
        apronGroup.setBackgroundColor(getBackgroundColor(status));
        ((TextView) apronGroup.findViewById(R.id.apronNumberView)).setTextColor(context.getResources().getColor(R.color.grayDark));
        ((TextView)apronGroup.findViewById(R.id.apronIdLabelView)).setTextColor(context.getResources().getColor(R.color.grayDark));
        apronGroup.findViewById(R.id.editView).setVisibility(View.VISIBLE);
        ((TextView) apronGroup.findViewById(R.id.nextTestLabelView)).setTextColor(context.getResources().getColor(R.color.grayDark));
        ((TextView) apronGroup.findViewById(R.id.apronTestDateView)).setTextColor(context.getResources().getColor(R.color.grayDark));
    }

    /**
     * String.valueOf turns a null id into the text "null".
     */
    public static void setId(String id, ViewGroup apronGroup) {
        ((TextView) apronGroup.findViewById(R.id.apronNumberView)).setText(String.valueOf(id));
    }

    public static void setLastTestedDate(Date date, ViewGroup apronGroup) {
        ((TextView) apronGroup.findViewById(R.id.apronTestDateView)).setText(getMonthYearDateFormat().format(date));
    }

    /**
     * Each format getter returns a new SimpleDateFormat, which is not thread-safe, so callers
     * never share one instance.
     */
    public static SimpleDateFormat getMonthYearDateFormat() {
        return new SimpleDateFormat("MMMM yyyy");
    }

    /**
     * Uses a 24-hour clock (HH) and zero-padded fields, so for four-digit years the text sorts in
     * time order.
     */
    public static SimpleDateFormat getDateApiFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static SimpleDateFormat getDateUIFormat() {
        return new SimpleDateFormat("d.M.yyyy");
    }

    public static SimpleDateFormat getDateTimeUIFormat() {
        return new SimpleDateFormat("d.M.yyyy HH:mm:ss");
    }

    /**
     * Builds an ordinal day followed by month and year; day 22, for example, gives "22nd" then a
     * space, the month name and the year. The calendar and formatter use the default time zone and
     * locale.
     */
    public static String getExtendedVerboseDate(Date date) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");

        StringBuilder  builder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        builder.append(day);
        // 11th, 12th and 13th take "th" despite their last digit
        if (day >= 11 && day <= 13) {
            builder.append("th");
        } else {
            // The remaining days take their suffix from the last digit: 1, 21 and 31 get "st", 2
            // and 22 get "nd", 3 and 23 get "rd", and all others get "th".
            switch (day % 10) {
                case 1 :
                    builder.append("st");
                    break;
                case 2 :
                    builder.append("nd");
                    break;
                case 3 :
                    builder.append("rd");
                    break;
                default :
                    builder.append("th");
            }
        }
        builder.append(" ")
                .append(dateFormat.format(date));

        return builder.toString();
    }

    /**
     * This method and setLastTestedLabel write into the same nextTestLabelView, so whichever runs
     * last decides the label.
     */
    public static void setNextTestLabel(ViewGroup apronGroup) {
        ((TextView) apronGroup.findViewById(R.id.nextTestLabelView)).setText(R.string.apron_detail_next_test);
    }

    public static void setLastTestedLabel(ViewGroup apronGroup) {
        ((TextView) apronGroup.findViewById(R.id.nextTestLabelView)).setText(R.string.apron_detail_last_tested);
    }

    public static void applyBackgroundColor(ApronStatus status, ViewGroup apronGroup) {
        apronGroup.setBackgroundColor(getBackgroundColor(status));
    }

    /**
     * Colours resolve through the application context, not a caller's context. The default branch
     * covers any constant added later and yields a fully transparent colour.
     */
    @ColorInt
    private static int getBackgroundColor(ApronStatus status) {
        switch (status) {
            case GOOD:
                return GalsalixApplication.getContext().getResources().getColor(R.color.apronConditionGreen);
            case SATISFACTORY:
                return GalsalixApplication.getContext().getResources().getColor(R.color.apronConditionOrange);
            case POOR:
                return GalsalixApplication.getContext().getResources().getColor(R.color.apronConditionRed);
            default:
                return Color.TRANSPARENT;
        }
    }
}
