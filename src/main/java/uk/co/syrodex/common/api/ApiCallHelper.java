package uk.co.syrodex.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.syrodex.common.util.FileCacheUtils;

/**
 * Builds and runs one HTTP request and parses its JSON reply into ApiResponse<T>. Set params,
 * body, headers and response type first, then call processCall, which blocks the calling thread
 * until the call ends. Results are stored in fields, so a concurrent call on the same instance
 * would overwrite them.
 */
public class ApiCallHelper<T> {

    public static final String MEDIA_FORM_X_WWW_FORM_URL_ENCODED = "application/x-www-form-urlencoded";
    public static final String MEDIA_FORM_MULTIPART = "multipart/form-data";

    private static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";
    private static final String MEDIA_TYPE_PLAIN = "text/plain; charset=utf-8";

    private static final String TAG = ApiCallHelper.class.getSimpleName();

    public enum HTTPMethod {GET, POST, PUT, PATCH, DELETE}

    public enum CacheUsePolicy {
        DISABLED,
        READ,
        WRITE,
        READ_WRITE,
        READ_ONLY_NO_LIVE_DATA
    }

    protected Context context;

    protected String baseUrl;

    protected boolean useCache = false;

    protected String cacheFileName = null;

    protected Map<String, String> requestHeaders = new HashMap<>();

    // GET params
    protected Map<String, Object> httpGetParams = new HashMap<>();

    // POST params
    protected Map<String, Object> httpPostParams = new HashMap<>();

    protected String httpPostDataType = null;

    protected Object httpPostBody = null;

    /**
     * These are the multipart part name and file name used unless a setPostData overload passes a
     * non-null value.
     */
    protected String multipartDataName = "data";

    protected String multipartFileName = "image.jpg";

    protected HTTPMethod httpMethod = HTTPMethod.GET;

    protected Gson gson;

    protected Type responseDataType = null;

    protected String responseRootElement = null;

    protected ApiResponse<T> apiResponse = null;

    protected JSONObject responseJson = null;

    /**
     * Both timeouts are in seconds and are read each time processCall builds its client.
     */
    protected int connectionTimeout = 15;

    protected int readTimeout = 60;

    public ApiCallHelper(@NonNull String baseUrl) {
        this(baseUrl, false, null, null);
    }

    public ApiCallHelper(@NonNull String baseUrl, boolean useCache, String cacheFilePrefix, Context context) {
        this.baseUrl = baseUrl;
        this.useCache = useCache;
        // The prefix becomes "<prefix>.cache.json", e.g. "claims" gives "claims.cache.json".
        // Context is used only for cache reads and writes.
        this.cacheFileName = cacheFilePrefix + ".cache.json";
        this.context = context;
    }

    /**
     * Append param to the request parameters.
     * Added GET params will be appended to the request url.
     * @param name parameter name
     * @param value parameter value
     */
    public void addGetParam(String name, Object value) {
        httpGetParams.put(name, value);
    }

    /**
     * Append multiple params to the request parameters.
     * Added GET params will be appended to the request url.
     */
    public void addGetParams(Map<String,Object> params) {
        httpGetParams.putAll(params);
    }

    /**
     * Append param to the request parameters.
     * Added POST data will be appended as HTTP POST data in request body.
     * @param name parameter name
     * @param value parameter value
     */
    public void addPostParam(String name, Object value) {
        httpPostParams.put(name, value);
    }

    /**
     * Append multiple params to the request parameters.
     * Added POST data will be appended as HTTP POST data in request body.
     */
    public void addPostParams(Map<String,Object> params) {
        httpPostParams.putAll(params);
    }

    /**
     * Set POST data - JSONArray.
     * Setter uses data type application/json.
     */
    public void setPostData(JSONArray jsonArray) {
        httpPostDataType = MEDIA_TYPE_JSON;
        setPostData(jsonArray.toString());
    }

    /**
     * Set POST data - JSONObject.
     * Setter uses data type application/json.
     */
    public void setPostData(JSONObject jsonObject) {
        httpPostDataType = MEDIA_TYPE_JSON;
        setPostData(jsonObject.toString());
    }

    /**
     * Set POST data - String.
     * Setter uses data type application/json.
     */
    public void setPostData(String postData) {
        // This always marks the body as JSON. Use setPostData(type, data) to send another media
        // type.
        httpPostDataType = MEDIA_TYPE_JSON;
        this.httpPostBody = postData;
    }

    /**
     * Set POST data - String
     * @param type HTTP data type, i.e. application/json, application/x-www-form-urlencoded
     * @param data String
     */
    public void setPostData(@NonNull String type, @NonNull String data) {
        setPostData(type, data, null);
    }

    /**
     * Set POST data - String
     * @param type HTTP data type, i.e. application/json, application/x-www-form-urlencoded
     * @param data String
     * @param dataName String name of the data - multipart form identifier used by multipart data, otherwise null
     */
    public void setPostData(@NonNull String type, @NonNull String data, String dataName) {
        this.httpPostDataType = type;
        this.httpPostBody = data;
        if(dataName != null) {
            this.multipartDataName = dataName;
        }
    }

    /**
     * Set POST data - byte array
     * @param type HTTP data type, i.e. application/json, application/x-www-form-urlencoded
     * @param data byte array
     */
    public void setPostData(@NonNull String type, @NonNull byte[] data) {
        setPostData(type, data, null, null);
    }

    /**
     * Set POST data - byte array
     * @param type HTTP data type, i.e. application/json, application/x-www-form-urlencoded
     * @param data byte array
     * @param dataName String name of the data - multipart form identifier used by multipart data, otherwise null
     */
    public void setPostData(@NonNull String type, @NonNull byte[] data, String dataName) {
        setPostData(type, data, dataName, null);
    }

    /**
     * Set POST data - byte array
     * @param type HTTP data type, i.e. application/json, application/x-www-form-urlencoded
     * @param data byte array
     * @param dataName String name of the data - multipart form identifier used by multipart data, otherwise null
     * @param fileName String name of the file - used by multipart data
     */
    public void setPostData(@NonNull String type, @NonNull byte[] data, String dataName, String fileName) {
        this.httpPostDataType = type;
        this.httpPostBody = data;
        if (dataName != null) {
            this.multipartDataName = dataName;
        }
        if (fileName != null) {
            this.multipartFileName = fileName;
        }
    }

    /**
     * Append header to the request headers.
     * @param name header name
     * @param value header value
     */
    public void setRequestHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /**
     * Set HTTP data type.
     * @param httpPostDataType String using ApiCallHelper.MEDIA_FORM_MULTIPART or ApiCallHelper.MEDIA_FORM_X_WWW_FORM_URL_ENCODED
     */
    public void setHttpPostDataType(String httpPostDataType) {
        this.httpPostDataType = httpPostDataType;
    }

    /**
     * Set HTTP method.
     * Default HTTP method is GET.
     * @param httpMethod GET, POST, PUT, PATCH, DELETE
     */
    public void setMethod(HTTPMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Set response data type.
     * @param dataType class type of the data expected in the response, i.e. Claim.class, new TypeToken<ArrayList<T>>(){}.getType()
     * @param gson gson instance
     */
    public void setResponseDataType(@NonNull Type dataType, @NonNull Gson gson) {
        setResponseDataType(dataType, gson, null);
    }

    /**
     * Set response data type.
     * @param dataType class type of the data expected in the response, i.e. Claim.class, new TypeToken<ArrayList<T>>(){}.getType()
     * @param gson gson instance
     * @param rootElement root element of the expected data, pass null if response data are included in the root directly,
     *                    otherwise deserialization will fail, because Gson parses the data from a root element by default
     */
    public void setResponseDataType(@NonNull Type dataType, @NonNull Gson gson, @Nullable String rootElement) {
        this.gson = gson;
        this.responseDataType = dataType;
        this.responseRootElement = rootElement;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * HTTP method -&gt; choose by HTTPMethod enum
     * @param apiMethod api path, i.e. /invitations
     * @return ApiResponse
     */
    @NonNull
    public ApiResponse<T> processCall(@NonNull String apiMethod) throws IOException {
        // Initialize client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(this.connectionTimeout, TimeUnit.SECONDS)
                .readTimeout(this.readTimeout, TimeUnit.SECONDS)
                .build();

        // Build url
        HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
        // apiMethod is split on '/' and each segment is treated as already percent-encoded.
        urlBuilder.addEncodedPathSegments(apiMethod);

        // Add url params
        for(Map.Entry<String, Object> httpParam : this.httpGetParams.entrySet()) {
            String paramName = httpParam.getKey();
            String paramValue = null;
            if(httpParam.getValue() != null) {
                paramValue = httpParam.getValue().toString();
            }

            // Values are added as already encoded, so callers must escape reserved characters
            // themselves. A null value adds the name with no value, e.g. ?flag.
            urlBuilder.addEncodedQueryParameter(paramName, paramValue);
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());

        // Set method and request body
        switch (httpMethod) {
            case GET:
                requestBuilder.get();
                break;
            case POST:
            case PATCH:
            case PUT:
                // Prepare request body
                if(httpPostBody != null || !httpPostParams.isEmpty()) {
                    if(MEDIA_FORM_MULTIPART.equals(httpPostDataType)) {
                        // This branch casts the body to byte[], so multipart data must be set
                        // through one of the byte-array setPostData overloads. A String body makes
                        // the cast throw ClassCastException.
                        MultipartBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart(this.multipartDataName, this.multipartFileName,
                                        RequestBody.create(MediaType.parse(httpPostDataType), (byte[]) httpPostBody))
                                .build();
                        if(this.httpMethod == HTTPMethod.POST) {
                            requestBuilder.post(requestBody);
                        } else if(this.httpMethod == HTTPMethod.PATCH) {
                            requestBuilder.patch(requestBody);
                        } else {
                            requestBuilder.put(requestBody);
                        }
                    } else if(MEDIA_FORM_X_WWW_FORM_URL_ENCODED.equals(httpPostDataType) || httpPostBody == null){
                        // Only httpPostParams are sent here, url-encoded, also when they come with
                        // no body and no form type; httpPostBody is ignored. Every param value
                        // must be non-null, since toString() is called on it.
                        FormBody.Builder formDataBuilder = new FormBody.Builder();
                        for(String paramKey : httpPostParams.keySet()) {
                            formDataBuilder.add(paramKey, httpPostParams.get(paramKey).toString());
                        }
                        if(this.httpMethod == HTTPMethod.POST) {
                            requestBuilder.post(formDataBuilder.build());
                        } else if(this.httpMethod == HTTPMethod.PATCH) {
                            requestBuilder.patch(formDataBuilder.build());
                        } else {
                            requestBuilder.put(formDataBuilder.build());
                        }
                    } else {
                        if(this.httpMethod == HTTPMethod.POST) {
                            requestBuilder.post(prepareReqestBody(httpPostDataType, httpPostBody));
                        } else if(this.httpMethod == HTTPMethod.PATCH) {
                            requestBuilder.patch(prepareReqestBody(httpPostDataType, httpPostBody));
                        } else {
                            requestBuilder.put(prepareReqestBody(httpPostDataType, httpPostBody));
                        }
                    }
                } else {
                    // Empty request body
                    if(this.httpMethod == HTTPMethod.POST) {
                        // OkHttp refuses to build a POST, PUT or PATCH request without a body, so
                        // an empty text/plain body is sent when neither a body nor params were
                        // set.
                        requestBuilder.post(RequestBody.create(MediaType.parse(MEDIA_TYPE_PLAIN), ""));
                    } else if(this.httpMethod == HTTPMethod.PATCH) {
                        requestBuilder.patch(RequestBody.create(MediaType.parse(MEDIA_TYPE_PLAIN), ""));
                    } else {
                        requestBuilder.put(RequestBody.create(MediaType.parse(MEDIA_TYPE_PLAIN), ""));
                    }
                }
                break;
            case DELETE:
                // A DELETE carries a body only when one was set through setPostData; POST params
                // are not sent.
                if(httpPostBody != null) {
                    requestBuilder.delete(prepareReqestBody(httpPostDataType, httpPostBody));
                } else {
                    requestBuilder.delete();
                }
                break;
        }

        // Append headers that have been set prior to the method execution
        for(Map.Entry<String, String> header : requestHeaders.entrySet()) {
            // header() replaces any earlier value set for the same name.
            requestBuilder.header(header.getKey(), header.getValue());
        }

        Request request = requestBuilder.build();
        if(MEDIA_FORM_MULTIPART.equals(httpPostDataType)) {
            Buffer sink = new Buffer();
            request.newBuilder().build().body().writeTo(sink);
            Log.d(TAG, "Request: " + sink.readUtf8());
        }
        apiResponse = new ApiResponse<>();
        boolean connectionProblem = false;
        Response response = null;

        try {
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                Log.e(TAG, "API call failed", e);
                // With no cache to fall back on, the caller's IOException handling takes over.
                if (!useCache) {
                    throw e;
                }
                connectionProblem = true;
            } catch (IllegalStateException e) {
                // Call has been already executed
                Log.e(TAG, "API call has been already executed, doing nothing...", e);
                // This returns without consulting the cache, unlike a connection failure.
                return createFailedResponse();
            }
            if (!connectionProblem && response != null) {
                processResponse(response);
            }
        } finally {
            if (response != null) {
                // Closing releases the connection. processResponse has already read the body to a
                // string.
                response.close();
            }
        }

        // If caching is enabled and response was successful, then cache data
        if(useCache && apiResponse.isSuccess()) {
            try {
                FileCacheUtils.saveFileToCache(cacheFileName, this.responseJson != null ? this.responseJson.toString() : "", context);
            } catch(IOException e) {
                Log.e(TAG, "Cannot cache data", e);
            }
        }

        // Otherwise, if caching is enabled and the call failed, try to load cached data
        else if(useCache && (connectionProblem || !apiResponse.isSuccess())) {
            try {
                String cacheData = FileCacheUtils.loadFileFromCache(cacheFileName, context);

                if(cacheData != null) {
                    processCachedData(cacheData);
                }
            } catch(IOException e) {
                Log.e(TAG, "Cannot load cached data", e);
            }
        }

        if(this.responseDataType != null && apiResponse.isSuccess() && this.responseJson != null) {
            if(this.gson == null) {
                throw new IllegalStateException("Gson not set");
            }

            try {
                // Deserialize data if we can
                apiResponse.setData(gson.fromJson(responseRootElement != null ?
                        this.responseJson.get(responseRootElement).toString() :
                        this.responseJson.toString(), this.responseDataType));
            } catch (ClassCastException | JSONException | JsonParseException e) {
                Log.e(TAG, "Given different data type than expected", e);
                apiResponse.setSuccess(false);
            }
        }

        return apiResponse;
    }

    protected void processCachedData(String cacheData) {
        // Any live status code is overwritten with 200. The loaded-from-cache flag is what marks
        // the result as not live, and success is still decided by the cached JSON's own status.
        apiResponse.setHttpResponseCode(200);
        apiResponse.setLoadedFromCache(true);
        processSuccessResponse(cacheData);
    }

    protected void processResponse(Response response) {
        int responseCode = response.code();
        apiResponse.setHttpResponseCode(responseCode);
        if (responseCode >= 200 && responseCode < 300) {
            try {
                processSuccessResponse(response.body().string());
            } catch (Exception err) {
                apiResponse.setSuccess(false);
            }
        } else {
            try {
                processErrorResponse(responseCode, response.body().string());
            } catch (Exception err) {
                apiResponse.setSuccess(false);
            }
        }
    }

    protected void processSuccessResponse(@Nullable String responseData) {
        try {
            // An empty or null body is treated as success and leaves no response JSON.
            if (!TextUtils.isEmpty(responseData)) {
                this.responseJson = new JSONObject(responseData);
                // optBoolean returns false when "success" is absent, so a body with neither key
                // counts as a failure. For example, {"status":201} succeeds, {"status":"201"}
                // fails because only the string "1" passes, and {"data":[]} fails.
                boolean status = determineResponseSuccess(this.responseJson.opt("status"), this.responseJson.optBoolean("success"));
                apiResponse.setSuccess(status);
                if (!status) {
                    apiResponse.setErrorMessage(this.responseJson.optString(getJSONErrorMessageKey()));
                }
            } else {
                this.responseJson = null;
                apiResponse.setSuccess(true);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot parse response JSON", e);
            apiResponse.setSuccess(false);
            apiResponse.setData(null);
        }
    }

    protected void processErrorResponse(int httpCode, String responseData) {
        Log.w(TAG, "Request call not successful");
        // This replaces the response object, so anything already set on the previous one is
        // dropped. Callers get the instance that processCall returns afterwards.
        apiResponse = new ApiResponse<T>();
        apiResponse.setHttpResponseCode(httpCode);
        apiResponse.setSuccess(false);
        try {
            if (!TextUtils.isEmpty(responseData)) {
                this.responseJson = new JSONObject(responseData);
                apiResponse.setErrorMessage(this.responseJson.optString(getJSONErrorMessageKey()));
                // optString returns an empty string when the key is missing, so a missing or blank
                // message ends up as null.
                if (apiResponse.getErrorMessage() != null && apiResponse.getErrorMessage().trim().isEmpty()) {
                    apiResponse.setErrorMessage(null);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Corrupted JSON data", e);
        }
    }

    /**
     * Try to determine if the request was successful or not based on status in response data.
     * @param status status object, can be boolean, String or integer - its meaning depends of the API.
     * @param success success object, boolean
     * @return Return true if we can determine from status, that the request was successful, false if not.
     */
    protected boolean determineResponseSuccess(Object status, Boolean success) {
        if(status == null && success == null) {
            return false;
        }

        // A present status decides on its own, even when success is also present, so
        // {"status":0,"success":true} is a failure.
        if(status != null) {
            if (status instanceof Integer) {
                // Accepts 1 or any 2xx code. For example, 1, 200 and 299 pass, while 0 and 300
                // fail.
                if ((Integer) status == 1 || ((Integer) status) >= 200 && ((Integer) status) < 300) {
                    return true;
                }
            } else if (status instanceof Boolean) {
                return (Boolean) status;
            } else if (status instanceof String) {
                return "1".equals(status);
            }

            // Any other status type, such as a Double parsed from 1.0 or a nested object, counts
            // as a failure.
            return false;
        }

        return success;
    }

    protected String getJSONErrorMessageKey() {
        return "error_message";
    }

    @Nullable
    public JSONObject getResponseJson() {
        return responseJson;
    }

    @NonNull
    public ApiResponse<T> createFailedResponse() {
        return new ApiResponse<T>(false);
    }

    /**
     * Only String and byte[] bodies are supported; any other type yields null.
     */
    private RequestBody prepareReqestBody(String httpPostDataType, Object httpPostBody) {
        if(httpPostBody instanceof String) {
            return RequestBody.create(MediaType.parse(httpPostDataType), (String) this.httpPostBody);
        } else if(httpPostBody instanceof byte[]) {
            return RequestBody.create(MediaType.parse(httpPostDataType), (byte[]) this.httpPostBody);
        }

        return null;
    }
}
