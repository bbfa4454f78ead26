/*
 * Collects a name, email and phone number for a new account, then either hands them to a password
 * screen or, when launched for a social login, registers the account directly with the server.
 * onCreate wires the views, stores the Firebase messaging token, and pre-fills and locks the name
 * and email from intent extras when an "IS_SOCIAL" extra is present. After a successful social
 * sign-up, callSocialSignup stores the user data and expiry flag, starts background requests for
 * the state list, package details and device-token registration, and opens the paid or free home
 * screen. Back navigation returns to the login or tutorial screen, depending on the "From" extra.
 */
package com.oblevia.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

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

public class SignupActivity extends AppCompatActivity {
    private ImageView imgback, imgnext;
    private TextInputLayout inputLayoutName, inputLayoutEmail;
    private EditText etName, etEmail, etPhoneNumber;

    /**
     * When this equals 1, the next button calls callSocialSignup instead of opening the password
     * screen. It is set only from the "IS_SOCIAL" extra, so a normal launch keeps the default of
     * 0.
     */
    private int IS_SOCIAL=0;
    /**
     * Social account identifier sent with the social sign-up request. It stays empty when the
     * launch intent has no "SocialId" extra.
     */
    private String socialId="";
    /**
     * Holds the first entry of the package-detail response. It is written only inside
     * getPackageDetails.
     */
    HomeDataFreeResponse.HomeDataFreeData.App appData;

    /**
     * The default back handling runs first, then a replacement screen is started. A "From" extra
     * of 1 leads to the login screen, any other value leads to the tutorial, and a missing extra
     * is treated like 1. For example, From=2 opens TutorialActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(getIntent().hasExtra("From")) {

            if(getIntent().getIntExtra("From",1)==1) {
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                finish();
                Utility.goPrevious(this);
            } else{
                startActivity(new Intent(SignupActivity.this, TutorialActivity.class));
                finish();
                Utility.goPrevious(this);

            }

        }else{
            startActivity(new Intent(SignupActivity.this, LoginActivity.class));
            finish();
            Utility.goPrevious(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.primary_orange));
        }
        setContentView(R.layout.activity_signup);


        // Fetches the instance ID asynchronously. The token is stored under "fcmToken" only when
        // the task succeeds and returns a non-empty token, so an earlier stored value is kept
        // otherwise. callWsAuthToken later reads this key.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task != null && task.isSuccessful() && task.getResult() != null) {
                        final String deviceToken = task.getResult().getToken();
                        if (!TextUtils.isEmpty(deviceToken)) {
                            SharedPreferenceUtil.putValue("fcmToken", deviceToken);
                        }
                    }
                });


        imgback = findViewById(R.id.imgback);
        inputLayoutName = findViewById(R.id.input_layout_name);
        inputLayoutEmail = findViewById(R.id.input_layout_email);
        imgnext = findViewById(R.id.imgnext);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Checks run in a fixed order: name present, email present, email format, phone present,
        // phone format. The first failure shows an alert and stops, so only one problem is
        // reported per tap.
        imgnext.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                     Utility.showInfoAlert(getString(R.string.name_hint), SignupActivity.this, etName);
                 } else if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                     Utility.showInfoAlert(getString(R.string.email_error), SignupActivity.this, etName);
                 } else if (!Utility.isValidEmail(etEmail.getText().toString().trim())) {
                     Utility.showInfoAlert(getString(R.string.email_valid_error), SignupActivity.this, etName);
                 }  else if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                     Utility.showInfoAlert(getString(R.string.phone_valid_error), SignupActivity.this, etPhoneNumber);
                 }  else if (!Utility.isValidPhone(getApplicationContext(),etPhoneNumber.getText().toString().trim())) {
                     Utility.showInfoAlert(getString(R.string.phone_valid_error), SignupActivity.this, etPhoneNumber);
                 } else {
                     // A social launch skips the password step, because the account is tied to
                     // socialId rather than to a password.
                     if(IS_SOCIAL==1){
                          callSocialSignup();
                     }else {
                         // Passes the trimmed values as NAME, EMAIL and PHONE extras. It finishes
                         // this screen so that back from the password screen does not return here.
                         Intent intent = new Intent(SignupActivity.this, SignupPasswordActivity.class);
                         intent.putExtra("NAME", etName.getText().toString().trim());
                         intent.putExtra("EMAIL", etEmail.getText().toString().trim());
                         intent.putExtra("PHONE", etPhoneNumber.getText().toString().trim());
                         startActivity(intent);
                         finish();
                         Utility.goNext(SignupActivity.this);
                     }
                 }
             }
         }

        );

        // Fields are pre-filled only on a social launch. A non-empty name or email from the
        // provider is made non-focusable and non-clickable so the user cannot change it, while the
        // phone number stays editable.
        if(getIntent().hasExtra("IS_SOCIAL")){
            IS_SOCIAL=getIntent().getIntExtra("IS_SOCIAL",0);

            if(getIntent().hasExtra("NAME")) {
                String name = getIntent().getStringExtra("NAME");
                if (!TextUtils.isEmpty(name)) {
                    etName.setText(name.trim());
                    etName.setFocusable(false);
                    etName.setFocusableInTouchMode(false);
                    etName.setClickable(false);
                }
            }
            if(getIntent().hasExtra("SocialId")) {
                socialId = getIntent().getStringExtra("SocialId");
            }
            if(getIntent().hasExtra("EMAIL")) {
                String email = getIntent().getStringExtra("EMAIL");
                if (!TextUtils.isEmpty(email)) {
                    etEmail.setText(email);
                    etEmail.setFocusable(false);
                    etEmail.setFocusableInTouchMode(false);
                    etEmail.setClickable(false);
                }
            }
        }
    }
    /**
     * Returns early with a network alert when offline, so no progress dialog is left showing.
     * Otherwise it posts the sign-up request with the trimmed field values and socialId, and
     * handles the reply asynchronously.
     */
    private void callSocialSignup() {
        if (!Utility.isNetworkAvailable(SignupActivity.this)) {
            Utility.showNetworkFailAlert(SignupActivity.this, etEmail);
            return;
        }

        // Posting through runOnUiThread shows the progress dialog on the UI thread whichever
        // thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.showProgress(SignupActivity.this);
            }
        });

        Call<SignUpResponse> call = WebServiceCaller.getClient().socialSignup(4,etName.getText().toString().trim(),
                etEmail.getText().toString().trim(),socialId,1,0,etPhoneNumber.getText().toString().trim(),"","");

        call.enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // The progress dialog is dismissed before the response is inspected, so every
                // outcome of the request clears it.
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    SignUpResponse signUpRes = response.body();
                    // A status of 1 means the account was created. Any other status shows the
                    // server's message and leaves the user on this screen.
                    if (signUpRes.getStatus().longValue() == 1) {
                        // Both lookups are only enqueued here. Their callbacks write to shared
                        // preferences later, possibly after this activity has finished.
                        getStateList(signUpRes.getData().getRememberToken(),signUpRes.getData().getUserId());
                        getPackageDetails(signUpRes.getData().getRememberToken(),signUpRes.getData().getUserId());
                        // User data and the expiry flag are saved before the home screen starts,
                        // so that screen can read them from preferences.
                        SharedPreferenceUtil.setUserData(SignupActivity.this, "user_data", signUpRes.getData());
                        SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE,signUpRes.getData().getUserExpire());
                        // Routes to the paid home screen only when the type is non-zero and the
                        // expiry flag is not 1. For example, type 1 with expire 0 goes to
                        // HomePaidActivity, type 1 with expire 1 goes to HomeActivity, and type 0
                        // always goes to HomeActivity.
                        if(signUpRes.getData().getType()!=0 && signUpRes.getData().getUserExpire()!=1) {
                            startActivity(new Intent(SignupActivity.this, HomePaidActivity.class));
                            finish();
                            Utility.goNext(SignupActivity.this);
                        }else {
                            startActivity(new Intent(SignupActivity.this, HomeActivity.class));
                            finish();
                            Utility.goNext(SignupActivity.this);
                        }


                        // This reads the token synchronously, unlike the listener in onCreate.
                        // Registration is skipped when the token is null or empty.
                        String deviceToken = FirebaseInstanceId.getInstance().getToken();
                        if (deviceToken != null && !deviceToken.equalsIgnoreCase("")) {
                            sendRegistrationToServer(deviceToken, signUpRes.getData().getUserId(), signUpRes.getData().getRememberToken());
                        }

                    } else {
                        Utility.showErrorAlert(signUpRes.getMessage(), SignupActivity.this, etEmail);

                    }

                } else {
                    Utility.hideProgress();
                    Utility.showErrorAlert(response.message(), SignupActivity.this, etEmail);
                }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                Utility.hideProgress();

                // Connectivity is checked again to choose between the network alert and the
                // throwable's own message.
                if (!Utility.isNetworkAvailable(SignupActivity.this)) {
                    Utility.showNetworkFailAlert(SignupActivity.this, etEmail);
                } else {
                    Utility.showErrorAlert(t.getMessage(), SignupActivity.this, etEmail);
                }
            }


        });


    }


    /**
     * Sends the device's ANDROID_ID and messaging token with the user id and remember token. It
     * does nothing when offline. A status of 2 shows the server message as a toast, while status
     * 1, other statuses and failures produce no visible result.
     */
    private void sendRegistrationToServer(String token,int user_id,String remember_token) {
        if (!Utility.isNetworkAvailable(SignupActivity.this)) {

        } else {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<SuccessResponse> call = WebServiceCaller.getClient().updateToken(4, user_id,
                    deviceId,token,remember_token);
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {

                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SignupActivity.this);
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
     * Caches the state list in preferences under Utility.STATE_DATA when the status is 1. A status
     * of 2 shows the server message as a toast. When offline, or when the request fails, nothing
     * happens and nothing is stored.
     */
    private void getStateList(String token,int userId) {
        if (!Utility.isNetworkAvailable(SignupActivity.this)) {

        } else {
            Call<StateListResponse> call = WebServiceCaller.getClient().getStateList(4,  userId,token);
            call.enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.isSuccessful()) {
                        StateListResponse regResponse = response.body();
                        if (regResponse.getStatus() == 1) {
                            SharedPreferenceUtil.setStateData(SignupActivity.this, Utility.STATE_DATA,regResponse);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SignupActivity.this);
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
     * Fetches app-wide texts and contact settings and caches them in preferences. It shows no
     * progress dialog, because this screen finishes as soon as the sign-up succeeds.
     */
    private void getPackageDetails(String token,int userId) {
        // Offline calls are skipped silently, leaving any previously cached values in place.
        if (!Utility.isNetworkAvailable(SignupActivity.this)) {

        } else {
            Call<PackageDetailResponse> call = WebServiceCaller.getClient().getPackageDetail(4,  userId,token);
            call.enqueue(new Callback<PackageDetailResponse>() {
                @Override
                public void onResponse(Call<PackageDetailResponse> call, Response<PackageDetailResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        PackageDetailResponse regResponse = response.body();
                        if (regResponse != null) {
                            if (regResponse.getStatus() == 1) {
                                // Only the first element of the data list is used, so a status of
                                // 1 requires a non-empty list. Each field is stored under its own
                                // preference key for other screens to read.
                                appData = regResponse.getData().get(0);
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


                }

                @Override
                public void onFailure(Call<PackageDetailResponse> call, Throwable t) {


                }


            });
        }
    }
    /**
     * Requests an auth token, sending the platform name "android" and the stored "fcmToken" value.
     * On status 1 it stores the returned data under "jwtTokenSecond" and then starts the social
     * sign-up. Offline calls, null bodies and other statuses do nothing.
     */
    private void callWsAuthToken(){
        if (!Utility.isNetworkAvailable(this)) {
            // not connected to the internet
        } else {
            Call<TokenResponseModel> call = WebServiceCaller.getClient().wsGetAuthToken("android",SharedPreferenceUtil.getString("fcmToken"));
            call.enqueue(new Callback<TokenResponseModel>() {
                @Override
                public void onResponse(Call<TokenResponseModel> call, Response<TokenResponseModel> response) {
                    if (response.isSuccessful()) {
                        TokenResponseModel user = response.body();
                        if(user != null){
                            if(user.status==1) {
                                SharedPreferenceUtil.putValue("jwtTokenSecond", user.data);
                                callSocialSignup();
                            }
                        }


                    }
                }

                @Override
                public void onFailure(Call<TokenResponseModel> call, Throwable t) {
                    // A failure is only printed to the log. The sign-up is not started and the
                    // user is shown nothing.
                    t.printStackTrace();
                }
            });
        }
    }
}
