/*
 * Plain holder for a video category, filled through setters. Its videos are read back with
 * getVideos, and the list is stored as given, so the caller and the category share one list.
 */
package com.oblevia.models;

import java.util.ArrayList;

/**
 * A video category with its videos, as the videos cache returns it.
 */
public class Category {
    private int categoryId;
    private String categoryname;
    private String categoryDescription;
    private int type;
    private ArrayList<Video> videos;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }
}
