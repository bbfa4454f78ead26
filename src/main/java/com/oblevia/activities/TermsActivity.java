/*
 * Shows the terms text from resources in the plain text layout. It extends AppCompatActivity
 * directly rather than the base screen.
 */
package com.oblevia.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblevia.R;

/**
 * Shows the terms of use.
 */
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_content);
        TextView txtContent = findViewById(R.id.txtContent);
        txtContent.setText(R.string.terms_text);
    }
}
