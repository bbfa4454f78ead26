/*
 * Gson model of one question. SerializedName keys fill the fields, including the list of Answer
 * options, and the long constructor builds the same data from stored values. Getters expose
 * everything except is_Lock, which is a public field read and written directly. Answer is an inner
 * class, so building one with its constructor needs an enclosing MCQData.
 */
package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One multiple-choice question with its answers. is_Lock is 1 while its category is locked for
 * the user.
 */
public class MCQData {
    @SerializedName("question_id")
    private int questionId;
    @SerializedName("image_id")
    private int imageId;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("category_name")
    private String categoryname;
    @SerializedName("question")
    private String question;
    @SerializedName("explanation")
    private String explanation;
    @SerializedName("reference")
    private String reference;
    @SerializedName("reference_url")
    private String referenceurl;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("answers")
    private ArrayList<Answer> answers;
    /**
     * question_type, is_synchronize and is_bookmarked keep their JSON key names as Java names and
     * are read through matching getters.
     */
    @SerializedName("question_type")
    private int question_type;
    @SerializedName("is_synchronize")
    private int is_synchronize;
    @SerializedName("is_bookmarked")
    private int is_bookmarked;
    /**
     * Set by no constructor, so it is 0 unless Gson finds is_lock in the JSON or a caller sets it.
     */
    @SerializedName("is_lock")
    public int is_Lock;

    /**
     * No-argument constructor; Gson then fills the fields from the JSON keys.
     */
    public MCQData() {
    }

    /**
     * Builds a question from stored values; is_Lock is not a parameter and stays 0.
     */
    public MCQData(int questionId, int imageId, String imageUrl, int categoryId, String categoryname,
                   String question, String explanation, String reference, String referenceurl,
                   String createdAt, String updatedAt, ArrayList<Answer> answers, int question_type,
                   int is_synchronize, int is_bookmarked) {
        this.questionId = questionId;
        this.imageId = imageId;
        this.imageUrl = imageUrl;
        this.categoryId = categoryId;
        this.categoryname = categoryname;
        this.question = question;
        this.explanation = explanation;
        this.reference = reference;
        this.referenceurl = referenceurl;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.answers = answers;
        this.question_type = question_type;
        this.is_synchronize = is_synchronize;
        this.is_bookmarked = is_bookmarked;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public String getQuestion() {
        return question;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getReference() {
        return reference;
    }

    public String getReferenceurl() {
        return referenceurl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public int getIs_synchronize() {
        return is_synchronize;
    }

    public int getIs_bookmarked() {
        return is_bookmarked;
    }

    /**
     * One answer option; userSelection holds the option the user picked.
     */
    public class Answer {
        @SerializedName("answer_id")
        private int answerId;
        @SerializedName("image_id")
        private int imageId;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("answer")
        private String answeropt;
        @SerializedName("is_correct")
        private int isCorrect;
        /**
         * Unlike the question's String timestamps, the answer's timestamps are long, so Gson needs
         * numbers under these keys.
         */
        @SerializedName("created_at")
        private long createdAt;
        @SerializedName("updated_at")
        private long updatedAt;
        /**
         * Not a constructor parameter, so it is set only by Gson from user_selection and is
         * otherwise 0.
         */
        @SerializedName("user_selection")
        private int userSelection;

        public Answer(int answerId, int imageId, String imageUrl, String answeropt, int isCorrect,
                      long createdAt, long updatedAt) {
            this.answerId = answerId;
            this.imageId = imageId;
            this.imageUrl = imageUrl;
            this.answeropt = answeropt;
            this.isCorrect = isCorrect;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
        }

        public int getAnswerId() {
            return answerId;
        }

        public int getImageId() {
            return imageId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAnsweropt() {
            return answeropt;
        }

        /**
         * Returned as the int flag from the JSON, not as a boolean.
         */
        public int getIsCorrect() {
            return isCorrect;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }

        public int getUserSelection() {
            return userSelection;
        }
    }
}
