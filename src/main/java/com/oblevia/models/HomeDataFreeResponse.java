/*
 * Gson model for the app settings block of a reply. The outer class only nests HomeDataFreeData,
 * which nests App, and Gson fills App's fields from the JSON keys named in SerializedName. The
 * values can only be read through getters, and any key missing from the JSON leaves its field
 * null.
 */
package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the app entry that package detail replies carry.
 */
public class HomeDataFreeResponse {

    /**
     * Has no fields of its own; it only scopes App.
     */
    public static class HomeDataFreeData {

        /**
         * The app's texts and e-mail addresses that the screens cache in preferences.
         */
        public static class App {
            /**
             * Each SerializedName key must match the server's JSON field exactly; renaming the
             * Java field leaves the key unchanged.
             */
            @SerializedName("support_email")
            private String supportEmail;
            @SerializedName("ask_query_email")
            private String askQueryEmail;
            @SerializedName("sharetext")
            private String sharetext;
            @SerializedName("paymentmsg")
            private String paymentmsg;
            @SerializedName("emailsubject")
            private String emailsubject;
            @SerializedName("mcqheader")
            private String mcqheader;
            /**
             * The six package texts are separate keys, packagecontent1 to packagecontent6, each
             * read by its own getter rather than as a list.
             */
            @SerializedName("packagecontent1")
            private String packagecontent1;
            @SerializedName("packagecontent2")
            private String packagecontent2;
            @SerializedName("packagecontent3")
            private String packagecontent3;
            @SerializedName("packagecontent4")
            private String packagecontent4;
            @SerializedName("packagecontent5")
            private String packagecontent5;
            @SerializedName("packagecontent6")
            private String packagecontent6;
            /**
             * Gson sets these private fields by reflection, so the class needs no setters.
             */
            @SerializedName("faculty_name")
            private String facultyName;

            public String getSupportEmail() {
                return supportEmail;
            }

            public String getAskQueryEmail() {
                return askQueryEmail;
            }

            public String getSharetext() {
                return sharetext;
            }

            public String getPaymentmsg() {
                return paymentmsg;
            }

            public String getEmailsubject() {
                return emailsubject;
            }

            public String getMcqheader() {
                return mcqheader;
            }

            public String getPackagecontent1() {
                return packagecontent1;
            }

            public String getPackagecontent2() {
                return packagecontent2;
            }

            public String getPackagecontent3() {
                return packagecontent3;
            }

            public String getPackagecontent4() {
                return packagecontent4;
            }

            public String getPackagecontent5() {
                return packagecontent5;
            }

            public String getPackagecontent6() {
                return packagecontent6;
            }

            public String getFacultyName() {
                return facultyName;
            }
        }
    }
}
