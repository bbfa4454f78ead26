/*
 * Runs email-and-password login as a chain of asynchronous requests. A click on the login button
 * validates the input, requests an auth token, and only on token status 1 stores the email and
 * token and calls the login endpoint. A successful login saves the user data and expiry flag in
 * SharedPreferenceUtil and opens the free or paid home screen. It also fires, without waiting,
 * requests that cache the state list and app configuration, plus the FCM token registration. Other
 * screens read these preference values later.
 */
package com.oblevia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.oblevia.R;
import com.oblevia.models.HomeDataFreeResponse;
import com.oblevia.models.PackageDetailResponse;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.StateListResponse;
import com.oblevia.models.SuccessResponse;
import com.oblevia.models.TokenResponseModel;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <h1>LoginActivity</h1>
 * class <b>LoginActivity</b> is used to
 * implement email and password login.
 **/
public class LoginActivity extends AppCompatActivity {
  private TextInputLayout inputLayoutEmail, inputLayoutPassword;
  private TextView txtForgotPassword, txtLogin, txtSignup;
  private EditText etEmail, etPassword;
  private ImageView imgback;
  /**
   * Set only in the package-detail callback, to the first App entry of the response; null until
   * that request succeeds.
   */
  HomeDataFreeResponse.HomeDataFreeData.App appData;

  /**
   * Back always leads to TutorialActivity and finishes this screen, whatever opened it.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    startActivity(new Intent(this, TutorialActivity.class));
    finish();
    Utility.goPrevious(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature has to run before setContentView, because Android rejects window
    // features requested after content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    inputLayoutEmail = findViewById(R.id.input_layout_email);
    inputLayoutPassword = findViewById(R.id.input_layout_password);
    txtForgotPassword = findViewById(R.id.txtForgotPassword);
    txtLogin = findViewById(R.id.txtLogin);
    txtSignup = findViewById(R.id.txtSignup);
    etEmail = findViewById(R.id.etEmail);
    etPassword = findViewById(R.id.etPassword);
    imgback = findViewById(R.id.imgback);

    imgback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    txtForgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(LoginActivity.this,
          ForgotPasswordActivity.class);
        startActivity(intent);
        Utility.goNext(LoginActivity.this);
      }
    });

    txtLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Validation gates the whole chain: callWsAuthToken starts callLogin only after a token
        // arrives.
        if (isValidData())
          callWsAuthToken();
      }
    });

    txtSignup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
        // The "From" extra of 1 goes to SignupActivity, and this screen finishes so back from
        // signup does not return here.
        intent.putExtra("From", 1);
        startActivity(intent);
        finish();
        Utility.goNext(LoginActivity.this);
      }
    });

  }

  /**
   * Runs the checks in this order: network, empty email, email format, empty password. The first
   * failure shows its alert anchored to txtLogin and returns false, so only one message appears.
   * Both fields are trimmed first, so whitespace-only input counts as empty.
   */
  private boolean isValidData() {
    if (!Utility.isNetworkAvailable(this)) {
      Utility.showNetworkFailAlert(this, txtLogin);
      return false;
    } else if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
      Utility.showInfoAlert(getString(R.string.email_error), this, txtLogin);
      return false;
    } else if (!Utility.isValidEmail(etEmail.getText().toString().trim())) {
      Utility.showInfoAlert(getString(R.string.email_valid_error),
        this, txtLogin);
      return false;
    } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
      Utility.showInfoAlert(getString(R.string.password_error), this, txtLogin);
      return false;
    }
    return true;
  }

  /**
   * Sends the trimmed credentials with the constant 4, the same value passed to every other
   * endpoint in this class. Status 1 means success; any other status shows the server's message.
   */
  private void callLogin() {
    Utility.showProgress(LoginActivity.this);
    WebServiceCaller
      .getClient()
      .userLogin(etEmail.getText().toString().trim(),
        etPassword.getText().toString().trim(), 4)
      .enqueue(new Callback<SignUpResponse>() {
        @Override
        public void onResponse(Call<SignUpResponse> call,
                               Response<SignUpResponse> response) {
          Utility.hideProgress();
          if (response.isSuccessful()) {
            SignUpResponse signUpResponse = response.body();
            if (signUpResponse.getStatus() == 1) {
              // These two requests are not awaited; they run alongside the navigation below and
              // write to preferences when they return, which can be after this activity has
              // finished.
              getStateList(signUpResponse.getData().getRememberToken(),
                signUpResponse.getData().getUserId());
              getPackageDetails(signUpResponse.getData().getRememberToken(),
                signUpResponse.getData().getUserId());
              SharedPreferenceUtil.setUserData(LoginActivity.this,
                "user_data", signUpResponse.getData());
              // LockContentActivity reads this flag to decide whether to show the expiry message.
              SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE,
                signUpResponse.getData().getUserExpire());
              // Type 0 or an expired user (userExpire 1) goes to the free HomeActivity; otherwise
              // HomePaidActivity. For example, type 1 with userExpire 0 opens HomePaidActivity,
              // while type 1 with userExpire 1 opens HomeActivity.
              if (signUpResponse.getData().getType() == 0 || signUpResponse.getData().getUserExpire() == 1) {
                Intent intent = new Intent(LoginActivity.this,
                  HomeActivity.class);
                startActivity(intent);
                finish();
                Utility.goNext(LoginActivity.this);
              } else {
                Intent intent = new Intent(LoginActivity.this,
                  HomePaidActivity.class);
                startActivity(intent);
                finish();
                Utility.goNext(LoginActivity.this);
              }
              // The FCM token can be null before Firebase has generated one, so registration is
              // sent only for a non-null, non-empty token.
              String token = FirebaseInstanceId.getInstance().getToken();
              if (token != null && !token.equalsIgnoreCase("")) {
                sendRegistrationToServer(token,
                  signUpResponse.getData().getUserId(), signUpResponse.getData().getRememberToken());

              }
            } else {
              Utility.showErrorAlert(signUpResponse.getMessage(),
                LoginActivity.this, txtLogin);
            }
          } else {
            Utility.hideProgress();
            Utility.showErrorAlert(response.message(),
              LoginActivity.this, txtLogin);
          }
        }

        @Override
        public void onFailure(Call<SignUpResponse> call, Throwable t) {
          Utility.hideProgress();
          // Rechecks connectivity to tell a lost connection apart from other failures, and shows
          // the matching alert for each.
          if (!Utility
            .isNetworkAvailable(LoginActivity.this)) {
            Utility.showNetworkFailAlert(LoginActivity.this,
              txtLogin);
          } else {
            Utility.showErrorAlert(t.getMessage(), LoginActivity.this,
              txtLogin);
          }

        }
      });
  }

  /**
   * Sends the FCM token of this device to the server for the given user.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token, int user_Id, String rememberToken) {
    // Skipped silently when offline. The device's ANDROID_ID goes with the FCM token, user ID and
    // remember token. Only status 2 gives feedback, as a toast; status 1 and failures do nothing.
    if (Utility.isNetworkAvailable(LoginActivity.this)) {
      String android_id = Settings.Secure.getString(
        LoginActivity.this.getContentResolver(),
        Settings.Secure.ANDROID_ID);
      WebServiceCaller
        .getClient()
        .updateToken(4, user_Id, android_id,
          token, rememberToken)
        .enqueue(new Callback<SuccessResponse>() {
          @Override
          public void onResponse(Call<SuccessResponse> call,
                                 Response<SuccessResponse> response) {
            if (response.isSuccessful()) {
              if (response.body().getStatus() == 1) {

              } else if (response.body().getStatus() == 2) {
                Utility.showToast(response.body().getMessage(), LoginActivity.this);
              }
            }
          }

          @Override
          public void onFailure(Call<SuccessResponse> call, Throwable t) {
          }
        });
    }
  }

  /**
   * Caches the whole response under Utility.STATE_DATA only on status 1; status 2 shows a toast,
   * and failures or offline calls leave the cache as it was.
   */
  private void getStateList(String token, int userId) {
    if (Utility.isNetworkAvailable(LoginActivity.this)) {
      WebServiceCaller
        .getClient()
        .getStateList(4, userId, token)
        .enqueue(new Callback<StateListResponse>() {
          @Override
          public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
            if (response.isSuccessful()) {
              StateListResponse stateListResponse = response.body();
              if (stateListResponse.getStatus() == 1) {
                SharedPreferenceUtil.setStateData(LoginActivity.this,
                  Utility.STATE_DATA, stateListResponse);
              } else if (response.body().getStatus() == 2) {
                Utility.showToast(response.body().getMessage(), LoginActivity.this);
              }
            }
          }

          @Override
          public void onFailure(Call<StateListResponse> call, Throwable t) {
          }
        });

    }
  }

  /**
   * Shows its own progress indicator, separate from the one in callLogin, and on success copies
   * app configuration strings from the first data entry into preferences. get(0) requires a
   * status-1 response to carry at least one entry.
   */
  private void getPackageDetails(String token, int userId) {
    if (Utility.isNetworkAvailable(LoginActivity.this)) {
      Utility.showProgress(LoginActivity.this);
      WebServiceCaller
        .getClient()
        .getPackageDetail(4, userId, token)
        .enqueue(new Callback<PackageDetailResponse>() {
          @Override
          public void onResponse(Call<PackageDetailResponse> call,
                                 Response<PackageDetailResponse> response) {
            Utility.hideProgress();
            if (response.isSuccessful()) {
              PackageDetailResponse packageDetailResponse = response.body();

              // A null body or any status other than 1 leaves the stored values unchanged.
              if (packageDetailResponse != null && packageDetailResponse.getStatus() == 1) {
                appData = packageDetailResponse.getData().get(0);
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SUPPORT_EMAIL, appData.getSupportEmail());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL, appData.getAskQueryEmail());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SHARE_TEXT, appData.getSharetext());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PAYMENT_MESSAGE, appData.getPaymentmsg());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_EMAIL_SUBJECT, appData.getEmailsubject());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_MCQ_HEADER, appData.getMcqheader());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT1, appData.getPackagecontent1());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT2, appData.getPackagecontent2());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT3, appData.getPackagecontent3());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT4, appData.getPackagecontent4());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT5, appData.getPackagecontent5());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT6, appData.getPackagecontent6());
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_FACULTY_NAME, appData.getFacultyName());
              }
            }
          }

          @Override
          public void onFailure(Call<PackageDetailResponse> call, Throwable t) {
            t.printStackTrace();
          }
        });
    }
  }

  /**
   * First network step of login. The email and token are stored before callLogin starts, so the
   * token is in preferences when the login request runs.
   */
  private void callWsAuthToken() {

    if (!Utility.isNetworkAvailable(this)) {
      Utility.showNetworkFailAlert(LoginActivity.this, txtLogin);
    } else {
      Utility.showProgress(LoginActivity.this);
      WebServiceCaller.getClient().wsGetAuthToken(etEmail.getText().toString().trim(),
        etPassword.getText().toString().trim()).enqueue(new Callback<TokenResponseModel>() {

        @Override
        public void onResponse(Call<TokenResponseModel> call, Response<TokenResponseModel> response) {
          Utility.hideProgress();
          if (response.isSuccessful()) {
            TokenResponseModel authTokenModel = response.body();
            // Alerts in this chain anchor to etPassword, while those in callLogin anchor to
            // txtLogin.
            if (authTokenModel != null) {
              if (authTokenModel.status == 1) {

                SharedPreferenceUtil.putValue("user_email", etEmail.getText().toString().trim());
                SharedPreferenceUtil.putValue("jwtToken", authTokenModel.data);
                callLogin();

              } else {

                Utility.showErrorAlert(authTokenModel.message, LoginActivity.this, etPassword);

              }
            } else {
              Utility.showErrorAlert(response.message(), LoginActivity.this, etPassword);
            }
          } else {

            Utility.showErrorAlert(response.message(), LoginActivity.this, etPassword);
          }
        }

        @Override
        public void onFailure(Call<TokenResponseModel> call, Throwable t) {
          // Unlike callLogin, this does not recheck connectivity; every failure shows the
          // throwable's message.
          t.printStackTrace();
          Utility.hideProgress();
          String error = t.getMessage();
          Utility.showErrorAlert(error,
            LoginActivity.this, etPassword);
        }
      });
    }
  }
}
