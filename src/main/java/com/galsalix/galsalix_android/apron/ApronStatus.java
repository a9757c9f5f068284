/*
 * Apron conditions, each pairing a lowercase code with a label string resource; getByCode maps a
 * code back to its constant.
 */
package com.galsalix.galsalix_android.apron;

import android.support.annotation.StringRes;

import com.galsalix.galsalix_android.R;

public enum ApronStatus {

    GOOD("good", R.string.condition_good),
    SATISFACTORY("satisfactory", R.string.condition_satisfactory),
    POOR("poor", R.string.condition_poor);

    private String code;
    @StringRes private int text;

    ApronStatus(String code, @StringRes int text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public int getText() {
        return text;
    }

    /**
     * The match is case-sensitive, so "Good" or a null code finds no constant and returns null.
     */
    public static ApronStatus getByCode(String code) {
        for (ApronStatus apronStatus : ApronStatus.values()) {

            if (apronStatus.getCode().equals(code)) {
                return apronStatus;
            }
        }
        return null;
    }
}
