package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the web service's calls that carry no data: status 1 is success, 2 an expired session.
 */
public class SuccessResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
