/*
 * Apron sizes, each pairing a short code with a string resource id for its label; getByCode turns
 * a code back into its constant.
 */
package com.galsalix.galsalix_android.apron;

import android.support.annotation.StringRes;

import com.galsalix.galsalix_android.R;

public enum ApronSize {

    XSMALL("XS", R.string.size_xsmall),
    SMALL("S", R.string.size_small),
    MEDIUM("M", R.string.size_medium),
    LARGE("L", R.string.size_large),
    XL("XL", R.string.size_xl),
    XXL("XXL", R.string.size_xxl),
    OTHER("Other", R.string.size_other);

    private String code;
    @StringRes
    private int text;

    ApronSize(String code, int text) {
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
     * Checks every constant for an exact, case-sensitive match. An unknown or null code, such as
     * "xs", returns null.
     */
    public static ApronSize getByCode(String code) {
        for (ApronSize apronSize : ApronSize.values()) {
            if (apronSize.getCode().equals(code)) {
                return apronSize;
            }
        }
        return null;
    }
}
