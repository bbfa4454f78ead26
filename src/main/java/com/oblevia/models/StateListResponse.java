package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getStateList; the whole reply is cached under Utility.STATE_DATA.
 */
public class StateListResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<State> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public static class State {
        @SerializedName("state_id")
        private int stateId;
        @SerializedName("state_name")
        private String stateName;
    }
}
