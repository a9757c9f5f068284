/*
 * Success flag and message from API replies, mapped by Gson; either may be null.
 */
package com.galsalix.galsalix_android.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {

    @Expose
    @SerializedName("success")
    public Boolean success;
    @Expose
    @SerializedName("message")
    public String message;

}
