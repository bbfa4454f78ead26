package com.oblevia;

import android.app.Application;

import com.oblevia.utils.SharedPreferenceUtil;

/**
 * The application: sets up the preferences before any screen or service runs.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferenceUtil.init(this);
    }
}
