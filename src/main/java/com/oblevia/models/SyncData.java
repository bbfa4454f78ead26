/*
 * Value holder for one sync entry. Its fields are set once in the constructor and only read
 * through getters. With no SerializedName annotations, Gson would use the field names as written,
 * such as is_bookmarked, as JSON keys.
 */
package com.oblevia.models;

/**
 * One local answer with its question's bookmark, as syncData uploads it.
 */
public class SyncData {
    private int categoryId;
    private int questionId;
    private int is_bookmarked;
    private int answerId;

    public SyncData(int categoryId, int questionId, int is_bookmarked, int answerId) {
        this.categoryId = categoryId;
        this.questionId = questionId;
        this.is_bookmarked = is_bookmarked;
        this.answerId = answerId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getAnswerId() {
        return answerId;
    }

    public int getIs_bookmarked() {
        return is_bookmarked;
    }
}
