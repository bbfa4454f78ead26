/*
 * Gson target for the log-in and sign-up replies. Unlike the other replies it does not extend
 * SuccessResponse and declares its own status and message, with status boxed as an Integer, so a
 * reply without it reads as null rather than 0. The nested user record is what
 * SharedPreferenceUtil writes as JSON and parses back under the key it is given.
 */
package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of log-in and sign-up: the signed-in user.
 */
public class SignUpResponse {
    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private SignUpData data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SignUpData getData() {
        return data;
    }

    /**
     * The user as the app stores it under "user_data". Type 0 is a free user; userExpire 1 marks
     * an expired package.
     */
    public static class SignUpData {
        @SerializedName("user_id")
        private int userId;
        @SerializedName("app_id")
        private int appId;
        @SerializedName("name")
        private String name;
        @SerializedName("email")
        private String email;
        @SerializedName("type")
        private int type;
        @SerializedName("user_expire")
        private int userExpire;
        /**
         * Sent back as the remember_token form field, together with user_id, by most of the
         * signed-in calls in WebServiceCaller.
         */
        @SerializedName("remember_token")
        private String rememberToken;

        public int getUserId() {
            return userId;
        }

        public int getAppId() {
            return appId;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public int getType() {
            return type;
        }

        public int getUserExpire() {
            return userExpire;
        }

        public String getRememberToken() {
            return rememberToken;
        }
    }
}
