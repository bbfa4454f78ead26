/*
 * Checks the typed e-mail and, if it passes, posts it to the web service's forgot-password call,
 * then shows the reply's message in an alert. The checks run in order: network, then empty, then
 * format. Only the first one that fails is reported. A progress dialog covers the request and is
 * hidden in both callbacks before any alert.
 */
package com.oblevia.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblevia.R;
import com.oblevia.models.SuccessResponse;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the entered e-mail to the web service's password reset and shows its message.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    private EditText etEmail;
    private TextView txtSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        etEmail = findViewById(R.id.etEmail);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtSubmit.setOnClickListener(view -> {
            // Trimmed, so an entry of only spaces counts as empty.
            String email = etEmail.getText().toString().trim();
            if (!Utility.isNetworkAvailable(this)) {
                Utility.showNetworkFailAlert(this, txtSubmit);
            } else if (TextUtils.isEmpty(email)) {
                Utility.showInfoAlert(getString(R.string.email_error), this, txtSubmit);
            } else if (!Utility.isValidEmail(email)) {
                Utility.showInfoAlert(getString(R.string.email_valid_error), this, txtSubmit);
            } else {
                resetPassword(email);
            }
        });
    }

    private void resetPassword(String email) {
        Utility.showProgress(this);
        // With Retrofit on Android, enqueue runs the request off the main thread and delivers
        // these callbacks on it, so they can touch views.
        WebServiceCaller.getClient().forgotPassword(4, email).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                Utility.hideProgress();
                // A non-2xx HTTP reply shows the HTTP reason phrase. A 2xx reply is judged by its
                // status field: 1 shows the server's message as information, and any other value
                // shows it as an error.
                if (!response.isSuccessful()) {
                    Utility.showErrorAlert(response.message(), ForgotPasswordActivity.this, txtSubmit);
                } else if (response.body().getStatus() == 1) {
                    Utility.showInfoAlert(response.body().getMessage(), ForgotPasswordActivity.this, txtSubmit);
                } else {
                    Utility.showErrorAlert(response.body().getMessage(), ForgotPasswordActivity.this, txtSubmit);
                }
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                Utility.hideProgress();
                // Network and parsing failures end here, and the throwable's message becomes the
                // alert text.
                Utility.showErrorAlert(t.getMessage(), ForgotPasswordActivity.this, txtSubmit);
            }
        });
    }
}
