package uk.co.syrodex.common.api;

/**
 * Result of one API call: whether it succeeded, the parsed data, the error message to show, the
 * HTTP code and whether it was loaded from the cache.
 */
public class ApiResponse<T> {

    private boolean success;

    private T data;

    private String errorMessage;

    private int httpResponseCode;

    private boolean loadedFromCache = false;

    public ApiResponse() {
    }

    public ApiResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public boolean isLoadedFromCache() {
        return loadedFromCache;
    }

    public void setLoadedFromCache(boolean loadedFromCache) {
        this.loadedFromCache = loadedFromCache;
    }
}
