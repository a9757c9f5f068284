/*
 * A concrete date adapter whose format comes from ApronUtils.getDateApiFormat. The format is
 * fetched once in the constructor and reused for every read and write by this instance.
 */
package com.galsalix.galsalix_android.util.gson;

import android.support.annotation.NonNull;

import com.galsalix.galsalix_android.apron.ApronUtils;

import java.text.SimpleDateFormat;

/**
 * Adapts a Java date using the API date format.
 */
public class yyyy_MM_dd_HH_mm_ss_DateJsonAdapter extends AbstractDateJsonAdapter {

    private SimpleDateFormat dateFormat;

    public yyyy_MM_dd_HH_mm_ss_DateJsonAdapter() {
        this.dateFormat = ApronUtils.getDateApiFormat();
    }

    @NonNull
    @Override
    protected SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
}
