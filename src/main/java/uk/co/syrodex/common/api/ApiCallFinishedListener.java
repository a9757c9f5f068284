/*
 * Callback that is handed the ApiResponse once an API call finishes.
 */
package uk.co.syrodex.common.api;

public interface ApiCallFinishedListener<T> {

    void onCallFinished(ApiResponse<T> response);
}
