/*
 * Mutable bean for one lecture video, filled and read through getters and setters, with no Gson
 * key annotations. Besides the video's own details, it copies its category's id, name, description
 * and free flag, and keeps per-video viewing state in is_seen, push_duration and last_called.
 */
package com.oblevia.models;

/**
 * A lecture video; isDownloading is its offline state (1 running, 2 finished).
 */
public class Video {
    private int categoryId;
    private int isFree;
    private String categoryname;
    private String categoryDescription;
    private int videoId;
    /**
     * Stored as given; nothing in this class orders videos by it.
     */
    private int sort;
    private String videoname;
    private String description;
    private String duration;
    private String hashcode;
    private String createdAt;
    private int is_seen;
    /**
     * A double, unlike last_called, which is a long; both are stored and returned unchanged, with
     * no conversion between them.
     */
    private double push_duration;
    private long last_called;
    /**
     * This is the only public field and the only one without accessors. Callers read and write it
     * directly, so no setter runs when it changes. A new Video starts at 0, which is neither of
     * the two states the class comment names.
     */
    public int isDownloading;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHashcode() {
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getIs_seen() {
        return is_seen;
    }

    public void setIs_seen(int is_seen) {
        this.is_seen = is_seen;
    }

    public double getPush_duration() {
        return push_duration;
    }

    public void setPush_duration(double push_duration) {
        this.push_duration = push_duration;
    }

    public long getLast_called() {
        return last_called;
    }

    public void setLast_called(long last_called) {
        this.last_called = last_called;
    }
}
