/*
 * Callback interface for archive and edit actions on a single apron.
 */
package com.galsalix.galsalix_android.apron;

public interface OnApronItemActionListener {
    void onItemArchive(Apron apron);
    void onItemEdit(Apron apron);
}
