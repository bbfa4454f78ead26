package com.oblevia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the web page named by the "path" extra; opened from a notification, back starts the app.
 */
public class WebViewDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("path"));
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isComeFromNotification", false))
            startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
