/*
 * Callback that receives the result of a finished background task.
 */
package uk.co.syrodex.common.ui.listener;

public interface OnAsyncTaskFinishedListener<T> {

    void taskFinished(T result);
}
