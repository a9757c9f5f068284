/*
 * Joins strings with a separator and converts date-time text from one SimpleDateFormat pattern to
 * another. The array join picks String.join, StringJoiner or a StringBuilder loop by API level,
 * and all three give the same string. The List join converts the list to an array and goes through
 * that choice. The extractor overload always runs its own loop.
 */
package uk.co.syrodex.common.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.StringJoiner;

public class StringUtils {
    private static final String TAG = "StringUtils";

    public static String join(@NonNull List<String> items, @NonNull String glue) {
        return join(items.toArray(new String[items.size()]), glue);
    }

    /**
     * getString is called once per item, in list order. The glue goes before every item but the
     * first, so [a, b] with ", " gives "a, b", and an empty list gives "".
     */
    public static <T> String join(@NonNull List<T> items, @NonNull String glue, StringExtractor<T> stringExtractor) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < items.size(); i++) {
            if(i > 0) sb.append(glue);
            sb.append(stringExtractor.getString(items.get(i)));
        }

        return sb.toString();
    }

    /**
     * In every branch a null element appears as the text "null" and an empty array gives "".
     */
    public static String join(@NonNull String[] items, @NonNull String glue) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return joinApiLevel26(items, glue);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return joinApiLevel24(items, glue);
        } else {
            return joinInner(items, glue);
        }
    }

    private static String joinInner(@NonNull String[] items, @NonNull String glue) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < items.length; i++) {
            if(i > 0) sb.append(glue);
            sb.append(items[i]);
        }

        return sb.toString();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static String joinApiLevel24(@NonNull String[] items, @NonNull String glue) {
        StringJoiner joiner = new StringJoiner(glue);

        for (String string : items) {
            joiner.add(string);
        }

        return joiner.toString();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String joinApiLevel26(@NonNull String[] items, @NonNull String glue) {
        return String.join(glue, items);
    }

    public static String convertDateTimeString(@NonNull String dateTimeString, @NonNull SimpleDateFormat formatterFrom, @NonNull SimpleDateFormat formatterTo, @Nullable String fallback) {
        try {
            // parse reads from the start of the text and may ignore trailing characters, so text
            // with extra content at the end can still convert.
            return formatterTo.format(formatterFrom.parse(dateTimeString));
        } catch (ParseException e) {
            Log.e(TAG, "Cannot convert time string: " + dateTimeString);
            // fallback may be null, and the caller then gets null.
            return fallback;
        }
    }
}
