/*
 * Callback reporting whether archiving succeeded, along with a message.
 */
package com.galsalix.galsalix_android.manager;

public interface OnResultArchiveIt {

    void onArchiveIt(boolean success, String message);
}
