package com.galsalix.galsalix_android.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.syrodex.common.api.ApiCallHelper;
import uk.co.syrodex.common.api.ApiResponse;

public class GalsalixApiCallHelper<T> extends ApiCallHelper<T> {

    public static final String MESSAGE = "message";
    private static final String TAG = "GalsalixApiCallHelper";

    public GalsalixApiCallHelper(@NonNull String baseUrl) {
        // Debug is off, with no API key and no context.
        super(baseUrl, false, null, null);
    }

    public GalsalixApiCallHelper(@NonNull String baseUrl, boolean debug, String apiKey, Context context) {
        super(baseUrl, debug, apiKey, context);
    }

    /**
     * Builds the failed ApiResponse that processCall returns, with the HTTP code. When the body
     * parses as JSON with a non-blank message, that message is also set.
     */
    @Override
    protected void processErrorResponse(int httpResponseCode, String responseContent) {

        Log.w(TAG, "Request call not successful");

        ApiResponse<T> response = apiResponse = new ApiResponse<>();
        response.setHttpResponseCode(httpResponseCode);
        response.setSuccess(false);

        // Attempt to populate our ApiResponse object with any data we get from the API
        try {
            responseJson = new JSONObject(responseContent);
            // optString returns an empty string when the key is missing, so the blank check below
            // also clears a missing message.
            response.setErrorMessage(responseJson.optString(MESSAGE));
            if (response.getErrorMessage() != null && response.getErrorMessage().trim().isEmpty()) {
                response.setErrorMessage(null); // So we don't show an empty error message to the user
            }
        } catch (JSONException e) {
            // A body that is not JSON leaves the error message unset. The HTTP code and the
            // failure flag are still set.
            Log.e(TAG, "Corrupted JSON data", e);
        }
    }

}
