/*
 * Checks that a password was typed, then sends it with the name, e-mail and phone from the intent
 * extras to the sign-up call. On a status 1 reply it stores the returned user data and its expiry
 * flag in preferences before it starts the splash, then finishes itself. A non-2xx reply, any
 * other status and a network failure all keep the user on this screen and show an alert.
 */
package com.oblevia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblevia.R;
import com.oblevia.models.SignUpResponse;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last sign-up step: takes a password for the NAME, EMAIL and PHONE that SignupActivity passed on,
 * creates the account and opens the splash, whose signed-in launch fetches the state list and package
 * texts, registers the push token and opens the right home screen.
 */
public class SignupPasswordActivity extends AppCompatActivity {
    private EditText etPassword;
    private TextView txtSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_password);
        etPassword = findViewById(R.id.etPassword);
        txtSignup = findViewById(R.id.txtSignup);
        txtSignup.setOnClickListener(view -> {
            if (!Utility.isNetworkAvailable(this)) {
                Utility.showNetworkFailAlert(this, txtSignup);
            } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                Utility.showInfoAlert(getString(R.string.password_error), this, txtSignup);
            } else {
                callSignup();
            }
        });
    }

    private void callSignup() {
        Utility.showProgress(this);
        // The extras are read when the call is made; getStringExtra gives null for any extra that
        // was not passed.
        WebServiceCaller.getClient().userSignup(4, getIntent().getStringExtra("NAME"),
                getIntent().getStringExtra("EMAIL"), getIntent().getStringExtra("PHONE"),
                etPassword.getText().toString().trim()).enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                Utility.hideProgress();
                if (!response.isSuccessful()) {
                    Utility.showErrorAlert(response.message(), SignupPasswordActivity.this, txtSignup);
                } else if (response.body().getStatus() == 1) {
                    SignUpResponse.SignUpData data = response.body().getData();
                    // Saved before startActivity, so the user data is already in preferences when
                    // the splash starts.
                    SharedPreferenceUtil.setUserData(SignupPasswordActivity.this, "user_data", data);
                    // The expiry flag is stored under its own key beside the user data.
                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, data.getUserExpire());
                    startActivity(new Intent(SignupPasswordActivity.this, SplashActivity.class));
                    // finish removes this screen from the back stack, so back from the next screen
                    // does not return to sign-up.
                    finish();
                    Utility.goNext(SignupPasswordActivity.this);
                } else {
                    Utility.showErrorAlert(response.body().getMessage(), SignupPasswordActivity.this, txtSignup);
                }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                Utility.hideProgress();
                // Network and parsing failures show the throwable's message, and the user can tap
                // again to retry.
                Utility.showErrorAlert(t.getMessage(), SignupPasswordActivity.this, txtSignup);
            }
        });
    }
}
