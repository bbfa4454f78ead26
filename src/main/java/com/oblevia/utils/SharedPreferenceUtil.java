/*
 * Static wrapper over one private preferences file. init must run before any other method, because
 * every accessor dereferences the field it sets. Reads never fail on a missing key: strings
 * default to "" and ints to 0. The Gson helpers store objects as JSON strings under the caller's
 * key. Writes use apply, so they show in memory at once and reach disk in the background.
 */
package com.oblevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.StateListResponse;

/**
 * The app's preferences, read and written statically; App hands it its context at start.
 */
public class SharedPreferenceUtil {
    public static final String KEY_USER_DATA = "user_data";
    public static final String KEY_IS_EXPIRE = "is_expire";
    public static final String KEY_SUPPORT_EMAIL = "support_email";
    public static final String KEY_ASK_QUERY_EMAIL = "ask_query_email";
    public static final String KEY_SHARE_TEXT = "share_text";
    public static final String KEY_PAYMENT_MESSAGE = "payment_message";
    public static final String KEY_EMAIL_SUBJECT = "email_subject";
    public static final String KEY_MCQ_HEADER = "mcq_header";
    public static final String KEY_PACKAGE_CONTENT1 = "package_content1";
    public static final String KEY_PACKAGE_CONTENT2 = "package_content2";
    public static final String KEY_PACKAGE_CONTENT3 = "package_content3";
    public static final String KEY_PACKAGE_CONTENT4 = "package_content4";
    public static final String KEY_PACKAGE_CONTENT5 = "package_content5";
    public static final String KEY_PACKAGE_CONTENT6 = "package_content6";
    public static final String KEY_FACULTY_NAME = "faculty_name";
    public static final String VIDEO_COUNT = "video_count";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("oblevia_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // Callers detect a missing value with isEmpty, not null; a stored "" cannot be told apart
        // from an absent key.
        return preferences.getString(key, "");
    }

    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static void putValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public static SignUpResponse.SignUpData getUserData(Context context, String key) {
        String json = getString(key);
        // Empty text gives null; any other text goes to Gson, which throws on text that is not
        // valid JSON.
        return json.isEmpty() ? null : new Gson().fromJson(json, SignUpResponse.SignUpData.class);
    }

    public static void setUserData(Context context, String key, SignUpResponse.SignUpData data) {
        putValue(key, new Gson().toJson(data));
    }

    public static void setStateData(Context context, String key, StateListResponse data) {
        putValue(key, new Gson().toJson(data));
    }

    /**
     * Signs the user out: every stored value goes but this device's push and auth tokens, which the
     * signed-out screens still send.
     */
    public static void clearSession(Context context) {
        // Both tokens are read before clear. The clear and the two puts are one edit, so a single
        // apply commits them together, and no reader sees the file empty in between.
        String fcmToken = getString("fcmToken"), jwtTokenSecond = getString("jwtTokenSecond");
        preferences.edit().clear().putString("fcmToken", fcmToken).putString("jwtTokenSecond", jwtTokenSecond).apply();
    }
}
