package com.galsalix.galsalix_android.apron;

import android.support.annotation.StringRes;

import com.galsalix.galsalix_android.R;

/**
 * Lists four apron styles, each holding the string resource id of its display label, which getText
 * returns.
 */
public enum ApronDescription {

    TABARD(R.string.manager_filter_description_tabard),
    TOP_AND_KILT(R.string.manager_filter_description_top_and_kilt),
    FRONT_ONLY(R.string.manager_filter_description_front_only),
    WRAP_AROUND(R.string.manager_filter_description_wrap_around);

    @StringRes
    private int text;

    ApronDescription(int text) {
        this.text = text;
    }

    public int getText() {
        return text;
    }
}
