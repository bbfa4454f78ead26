/*
 * Holds one practice category's name and counts for the dashboard adapter, built through the
 * constructor or by Gson. The counts are read through getters, and isLock is a public field.
 */
package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * One category of the practice dashboard with its counts; isLock 1 marks a locked category.
 */
public class McqDashboardModel {
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("category_name")
    private String categoryName;
    /**
     * These four have no SerializedName, so Gson matches them by their Java names.
     */
    private int totalQuestion;
    private int attempted;
    private int incorrect;
    private int correct;
    /**
     * Not set by the constructor, so it is 0 unless set later, which keeps the adapter's lock mark
     * hidden.
     */
    @SerializedName("is_lock")
    public int isLock;

    /**
     * incorrect comes before correct in the argument order; swapping them at a call site swaps the
     * dashboard's counts with no error.
     */
    public McqDashboardModel(int categoryId, String categoryName, int totalQuestion, int attempted,
                             int incorrect, int correct) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.totalQuestion = totalQuestion;
        this.attempted = attempted;
        this.incorrect = incorrect;
        this.correct = correct;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getTotalQuestion() {
        return totalQuestion;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public int getCorrect() {
        return correct;
    }
}
