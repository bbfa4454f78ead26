/*
 * Gson target for one entry of the userAnswers list in QuestionAnswerResponse.Data. Every field is
 * filled from the JSON key named in its annotation and is only readable from outside.
 */
package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * An answer the user gave earlier, as the server returns it with the question bank.
 */
public class UserAnswerModel {
    @SerializedName("question_id")
    private int questionId;
    @SerializedName("answer_id")
    private int answerId;
    @SerializedName("question_image_id")
    private int questionImageId;
    @SerializedName("question_image_url")
    private String questionImageUrl;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("category_name")
    private String categoryname;
    /**
     * The key "answer" lands in answeropt. The annotation, not the field name, drives parsing, so
     * renaming the field is harmless as long as the annotation stays.
     */
    @SerializedName("answer")
    private String answeropt;
    @SerializedName("is_correct")
    private int isCorrect;

    public int getQuestionId() {
        return questionId;
    }

    public int getAnswerId() {
        return answerId;
    }

    public int getQuestionImageId() {
        return questionImageId;
    }

    public String getQuestionImageUrl() {
        return questionImageUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public String getAnsweropt() {
        return answeropt;
    }

    public int getIsCorrect() {
        return isCorrect;
    }
}
