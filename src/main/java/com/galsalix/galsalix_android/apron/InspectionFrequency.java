/*
 * Enumerates how often aprons are inspected, with each constant pairing a lowercase code with a
 * string resource for its label. getByCode maps a stored code back to a constant. toString
 * resolves the label through the application context, so it follows the device's current locale.
 */
package com.galsalix.galsalix_android.apron;

import android.support.annotation.StringRes;

import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;

import java.util.Arrays;
import java.util.List;

public enum InspectionFrequency {
    WEEKLY("weekly", R.string.inspection_frequency_weekly),
    MONTHLY("monthly", R.string.inspection_frequency_monthly),
    QUARTERLY("quarterly", R.string.inspection_frequency_quarterly),
    YEARLY("yearly", R.string.inspection_frequency_yearly);

    private String code;
    @StringRes
    private int text;

    InspectionFrequency(String code, @StringRes int text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public String toString() {
        return GalsalixApplication.getContext().getString(getText());
    }

    public String getCode() {
        return code;
    }

    public int getText() {
        return text;
    }

    /**
     * Exact, case-sensitive match on the code: "monthly" gives MONTHLY, while "Monthly" or null
     * gives null.
     */
    public static InspectionFrequency getByCode(String code) {
        for(InspectionFrequency frequency : values()) {
            if(frequency.getCode().equals(code)) {
                return frequency;
            }
        }

        return null;
    }

    public static List<InspectionFrequency> getList() {
        return Arrays.asList(InspectionFrequency.values());
    }
}
