/*
 * Offers two choices: log-in opens LoginActivity, and sign-up opens SignupActivity with a "From"
 * extra of 0. Both finish this screen, so back from either does not return to it.
 */
package com.oblevia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblevia.R;
import com.oblevia.utils.Utility;

/**
 * The signed-out start: opens log-in or sign-up.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        findViewById(R.id.txtLogin).setOnClickListener(view -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            Utility.goNext(this);
        });
        findViewById(R.id.txtSignup).setOnClickListener(view -> {
            // "From" 0 makes the sign-up screen's back return here.
            Intent intent = new Intent(this, SignupActivity.class);
            intent.putExtra("From", 0);
            startActivity(intent);
            finish();
            Utility.goNext(this);
        });
    }
}
