/*
 * Gson target for the settings reply: status and message come from SuccessResponse, and the nested
 * Data object holds the video download cap and the server's current and minimum app versions as
 * plain ints.
 */
package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getSettings: the download limit and the app versions the server knows.
 */
public class SettingsResponse extends SuccessResponse {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A key absent from the JSON leaves the int at 0.
         */
        @SerializedName("max_video_download_count")
        private int max_video_download_count;
        @SerializedName("current_app_version")
        public int currentAppVersion;
        @SerializedName("min_app_version")
        public int minAppVersion;

        public int getMax_video_download_count() {
            return max_video_download_count;
        }
    }
}
