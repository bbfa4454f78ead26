package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getPackageDetail: the app's texts and addresses, first entry used.
 */
public class PackageDetailResponse extends SuccessResponse {
    @SerializedName("data")
    private ArrayList<HomeDataFreeResponse.HomeDataFreeData.App> data;

    public ArrayList<HomeDataFreeResponse.HomeDataFreeData.App> getData() {
        return data;
    }
}
