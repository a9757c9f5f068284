/*
 * Callback taking a query string and an index, answering with a boolean.
 */
package com.galsalix.galsalix_android.ui;

public interface OnQueryResult {
    boolean onQueryResult(String query, int index);
}
