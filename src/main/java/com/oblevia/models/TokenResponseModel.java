package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of wsGetAuthToken: data is the JWT that later calls send.
 */
public class TokenResponseModel {
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public String data;
}
