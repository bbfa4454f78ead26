package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getStateList; the whole reply is cached under Utility.STATE_DATA.
 */
public class StateListResponse extends SuccessResponse {
    @SerializedName("data")
    private ArrayList<State> data;

    public static class State {
        @SerializedName("state_id")
        private int stateId;
        @SerializedName("state_name")
        private String stateName;
    }
}
