package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A subject material reply, kept whole as JSON in the content cache.
 */
public class SubjectMaterialResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
}
