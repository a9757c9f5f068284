package com.galsalix.galsalix_android.manager;

/**
 * The orders the manager screen's sort buttons give the apron list.
 */
public enum ApronSort {
    ID, LAST_TESTED, LOCATION, CONDITION
}
