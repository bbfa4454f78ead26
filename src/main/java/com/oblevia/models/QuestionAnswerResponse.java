package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getQAData and syncData: questions, the per-category dashboard with lock states, the
 * user's stored answers and the comma-separated ids of deleted questions.
 */
public class QuestionAnswerResponse extends SuccessResponse {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("masterData")
        private ArrayList<MCQData> masterData;
        @SerializedName("mcqDashboard")
        private ArrayList<McqDashboardModel> mcqDashboard;
        @SerializedName("userAnswers")
        private ArrayList<UserAnswerModel> userAnswers;
        @SerializedName("deletedIds")
        private String deletedIds;

        public ArrayList<MCQData> getMasterData() {
            return masterData;
        }

        public ArrayList<McqDashboardModel> getMcqDashboard() {
            return mcqDashboard;
        }

        public ArrayList<UserAnswerModel> getUserAnswers() {
            return userAnswers;
        }

        public String getDeletedIds() {
            return deletedIds;
        }
    }
}
