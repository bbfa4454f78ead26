/*
 * Runs the launch screen: it gets a Firebase instance token, swaps it for an auth token, checks
 * the server's settings and version numbers, and then routes the user after a 3-second delay.
 * Control passes along one callback chain: onCreate, then callWsAuthToken, then getSettings, then
 * startApp. A missing token, no network, a failed call or a non-1 status skips the rest of the
 * chain and goes straight to startApp. startApp's delayed runnable opens the tutorial, free home
 * or paid home screen, or first uploads a stored payment. It then starts background calls for
 * device registration, state list, question sync and package texts. Those calls read the user
 * record that onCreate loads into the data field.
 */
package com.oblevia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.oblevia.R;
import com.oblevia.database.DBHelper;
import com.oblevia.models.HomeDataFreeResponse;
import com.oblevia.models.MCQData;
import com.oblevia.models.MakePaymentResponse;
import com.oblevia.models.McqDashboardModel;
import com.oblevia.models.PackageDetailResponse;
import com.oblevia.models.QuestionAnswerResponse;
import com.oblevia.models.SettingsResponse;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.StateListResponse;
import com.oblevia.models.SuccessResponse;
import com.oblevia.models.SyncData;
import com.oblevia.models.TokenResponseModel;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.AppLauncher;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created while the activity is being constructed on the main thread, so it is tied to that
     * thread's looper. It carries only the delayed launch runnable, which onStop removes.
     */
    Handler handler = new Handler();
    /**
     * Set by startApp and null until then. If onStop runs before startApp, removeCallbacks gets
     * null and removes nothing.
     */
    private Runnable runnable;
    /**
     * Loaded once in onCreate. The registration, state, sync and package calls use it for the user
     * id and remember token. Those calls start only from the runnable's branch where its own fresh
     * copy of the user has a non-zero id.
     */
    private SignUpResponse.SignUpData data;
    /**
     * Kept in a field, so the enqueued settings call stays reachable from the activity.
     */
    private Call<SettingsResponse> callGetSettings;
    /**
     * Root view of the splash layout. saveTransaction uses it as the anchor for the no-network
     * alert.
     */
    private RelativeLayout rlSlpash;
    /**
     * Filled by getPackageDetails from the first package entry whose fields are copied into
     * preferences.
     */
    HomeDataFreeResponse.HomeDataFreeData.App appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set. That is why this and the
        // fullscreen flag come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rlSlpash = findViewById(R.id.rlSlpash);

        // Read before the network chain starts. Every background call made later from startApp
        // depends on this value.
        data = SharedPreferenceUtil.getUserData(SplashActivity.this, "user_data");
        // Firebase must be initialised before FirebaseInstanceId.getInstance is used on the next
        // line.
        FirebaseApp.initializeApp(SplashActivity.this);
        // Every later step hangs off this listener. If the task fails or the token is empty, no
        // auth token can be had, so the launch goes straight on to startApp.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        startApp();
                        return;
                    }
                    String token = task.getResult().getToken();
                    // The token is saved before callWsAuthToken runs, because that request reads
                    // it from preferences. It is stored even when empty, so an empty value
                    // replaces any older one.
                    SharedPreferenceUtil.putValue("fcmToken", token);
                    if (!TextUtils.isEmpty(token)) {
                        callWsAuthToken(token);
                    } else {
                        startApp();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the pending launch runnable if the splash leaves the screen during the 3-second
        // delay. Otherwise it would start the next screen after the user has left.
        handler.removeCallbacks(runnable);
        // The splash never stays in the back stack. Once it is stopped it is closed, so going back
        // never returns to it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launching intent has extras, as when the app is opened from a notification. In that
        // case every notification the app has posted is cleared; a plain launch leaves them alone.
        if (getIntent().getExtras() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers the device's push token together with ANDROID_ID and the user's remember token.
     * The response is acted on only when its status is 2. Other statuses, HTTP errors and failures
     * are ignored, and nothing is sent without a network.
     */
    private void sendRegistrationToServer(final String deviceToken, final int userId) {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            int deviceType = 4;
            // The remember token comes from the data field loaded in onCreate, not from the
            // runnable's own copy.
            Call<SuccessResponse> requestCall = client.updateToken(deviceType, userId, deviceId, deviceToken, data.getRememberToken());
            requestCall.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(@NonNull Call<SuccessResponse> call, @NonNull Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        // Status 2 ends the session. The server message is shown, the local
                        // database and saved session are wiped, and the Facebook login is logged
                        // out. Then the login screen opens.
                        if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SplashActivity.this);
                            DBHelper.getInstance(SplashActivity.this).clearAllData();
                            SharedPreferenceUtil.clearSession(SplashActivity.this);
                            LoginManager.getInstance().logOut();

                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the login screen the only activity in
                            // a new task, so back cannot return to screens of the ended session.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            SplashActivity.this.startActivity(intent);
                            // finishAffinity closes the other activities of this task. The launch
                            // runnable may already have opened a home screen there, since these
                            // calls start after navigation.
                            SplashActivity.this.finishAffinity();
                            SplashActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SuccessResponse> call, @NonNull Throwable t) {

                }
            });
        }

    }

    /**
     * Fetches the state list for the user. Status 1 caches the whole response in preferences under
     * STATE_DATA for other screens. Status 2 logs out in the same way as sendRegistrationToServer.
     */
    private void getStateList() {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            int deviceType = 4;
            Call<StateListResponse> requestCall = client.getStateList(deviceType, data.getUserId(), data.getRememberToken());
            requestCall.enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(@NonNull Call<StateListResponse> call, @NonNull Response<StateListResponse> response) {
                    if (response.isSuccessful()) {
                        StateListResponse stateList = response.body();
                        // Statuses other than 1 and 2, HTTP errors and failures leave any
                        // previously cached state list in place.
                        if (stateList.getStatus() == 1) {
                            SharedPreferenceUtil.setStateData(SplashActivity.this, Utility.STATE_DATA, stateList);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SplashActivity.this);
                            DBHelper.getInstance(SplashActivity.this).clearAllData();
                            SharedPreferenceUtil.clearSession(SplashActivity.this);
                            LoginManager.getInstance().logOut();

                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finishAffinity();
                            SplashActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<StateListResponse> call, @NonNull Throwable t) {

                }
            });
        }

    }

    /**
     * Sends local answer and bookmark changes with the last sync time, then merges the questions
     * the server returns into the local database. The sync time is stored again only after a
     * status-1 reply.
     */
    private void syncData() {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            final DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
            // The stored last sync date string is passed to getSyncData, which picks the local
            // rows to upload.
            ArrayList<SyncData> syncData = dbHelper.getSyncData(SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE));
            // Stays as the empty string if the JSON build below throws, so the request still goes
            // out with an empty question field.
            String question = "";
            try {
                JSONArray optionSet = new JSONArray();
                // Each local row becomes one object with four fields. For example, two rows
                // produce a two-element array such as [{"category_id":..},{"category_id":..}],
                // sent as a single string.
                for (int count = 0; count < syncData.size(); count++) {
                    JSONObject objOption = new JSONObject();
                    objOption.put("category_id", syncData.get(count).getCategoryId());
                    objOption.put("question_id", syncData.get(count).getQuestionId());
                    objOption.put("answer_id", syncData.get(count).getAnswerId());
                    objOption.put("is_bookmarked", syncData.get(count).getIs_bookmarked());
                    optionSet.put(objOption);
                }
                question = optionSet.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The same stored string is parsed again to turn it into a number for the request.
            String lastSyncDate = SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE);
            long milliSeconds = 0;
            if (!TextUtils.isEmpty(lastSyncDate)) {
                // Parsed as UTC in the same pattern that onResponse writes below, so a value
                // stored by a past sync always parses.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date finalDate = sdf.parse(lastSyncDate);
                    // Milliseconds are divided by 1000, so the value sent is in seconds. For
                    // example, "1970-01-02 00:00:00" gives 86400000 ms, which becomes 86400. An
                    // empty or unparseable date leaves it at 0, which is sent as "0".
                    milliSeconds = finalDate.getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            int deviceType = 4;
            // The seconds value goes into the request as a string built by concatenation.
            Call<QuestionAnswerResponse> requestCall = client.syncData(deviceType, data.getUserId(), data.getRememberToken(), question, "" + milliSeconds);
            requestCall.enqueue(new Callback<QuestionAnswerResponse>() {
                @Override
                public void onResponse(@NonNull Call<QuestionAnswerResponse> call, @NonNull Response<QuestionAnswerResponse> response) {
                    if (response.isSuccessful()) {
                        QuestionAnswerResponse allQuestionAnswer = response.body();
                        if (allQuestionAnswer.getStatus() == 1) {
                            // sync
                            ArrayList<MCQData> masterData = allQuestionAnswer.getData().getMasterData();

                            ArrayList<McqDashboardModel> mcqDashboard = allQuestionAnswer.getData().getMcqDashboard();

                            // Both lists are needed to copy the lock flags, so neither step below
                            // runs if either list is null.
                            if (masterData != null && mcqDashboard != null) {
                                for (MCQData question : masterData) {
                                    for (McqDashboardModel mcqDashboardModel : mcqDashboard) {
                                        // Each question takes isLock from the first dashboard
                                        // entry with the same category id, and break stops at that
                                        // match. A question with no matching category keeps its
                                        // own is_Lock.
                                        if (question.getCategoryId() == mcqDashboardModel.getCategoryId()) {
                                            question.is_Lock = mcqDashboardModel.isLock;
                                            break;
                                        }
                                    }
                                }
                                // A non-empty master list replaces questions using both lists. An
                                // empty master list falls through to the dashboard-only case
                                // below.
                                if (masterData.size() > 0)
                                    dbHelper.syncQuestions(masterData, mcqDashboard);
                            }

                            // Only dashboard data came back, with no questions. Just the dashboard
                            // is passed to syncQuestion, so the lock state can still be updated.
                            if (mcqDashboard != null && !mcqDashboard.isEmpty() && (masterData == null || masterData.isEmpty())) {
                                dbHelper.syncQuestion(mcqDashboard);
                            }

                            // The new sync time is the device's current time in UTC. It is written
                            // only after the database updates above, in the format the parsing
                            // step expects on the next run.
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String utc = format.format(calendar.getTime());
                            SharedPreferenceUtil.putValue(Utility.LAST_SYNC_DATE, utc);

                            // The same UTC string is handed to the database, so the local rows and
                            // the stored sync date share one time.
                            dbHelper.updateDateQuestion(utc);

                            // Deleted ids arrive as one comma-separated string. For example,
                            // "12,15" calls deleteQuestion with "12" and then "15". The empty
                            // string means nothing is deleted.
                            if (!allQuestionAnswer.getData().getDeletedIds().equalsIgnoreCase("")) {
                                String deletedIds[] = allQuestionAnswer.getData().getDeletedIds().split(",");
                                for (String id : deletedIds) {
                                    dbHelper.deleteQuestion(id);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<QuestionAnswerResponse> call, @NonNull Throwable t) {

                }
            });
        }

    }


    /**
     * Uploads a locally stored payment record to the server. Status 1 deletes the local record and
     * opens the paid home screen. Status 2 ends the session, and any other outcome shows
     * alertDialog. startApp calls this only when the transaction count is above zero.
     */
    private void saveTransaction() {
        DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
        // Without a network only the alert is shown. No screen is opened here, so the user stays
        // on the splash.
        if (!Utility.isNetworkAvailable(SplashActivity.this))
            Utility.showNetworkFailAlert(SplashActivity.this, rlSlpash);
        else {
            Utility.showProgress(SplashActivity.this);
            String serviceToken = "";
            String place = "";
            String state = "";
            String orderid = "";
            String paymentid = "";
            String signature = "";
            String reference = "";
            String couponId = "";
            String name = "";
            String mobile = "";
            String ref_code = "";
            String ans_mode = "";
            int userId = 0;
            int stateId = 0;
            float totalHrs = 0;
            float access = 0;
            float paidAmount = 0;
            int app_id = 0;

            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();

            Cursor cursor = dbHelper.getTranscationData();
            // Each row overwrites the same variables. If several rows exist, only the last row's
            // values reach the single makePayment request.
            while (cursor.moveToNext()) {
                app_id = cursor.getInt(cursor.getColumnIndex("APP_ID"));
                userId = cursor.getInt(cursor.getColumnIndex("USER_ID"));
                serviceToken = cursor.getString(cursor.getColumnIndex("SERVICE_TOKEN"));
                name = cursor.getString(cursor.getColumnIndex("NAME"));
                place = cursor.getString(cursor.getColumnIndex("CITY"));
                state = cursor.getString(cursor.getColumnIndex("STATE"));
                totalHrs = cursor.getFloat(cursor.getColumnIndex("TOTALHRS"));
                ans_mode = cursor.getString(cursor.getColumnIndex("MODE"));
                access = cursor.getFloat(cursor.getColumnIndex("ACCESS"));
                paidAmount = cursor.getFloat(cursor.getColumnIndex("AMOUNT"));
                // This first value is always replaced below, either by the order id parsed from
                // the same column or by the empty string.
                orderid = cursor.getString(cursor.getColumnIndex("REFERENCE_"));
                ref_code = cursor.getString(cursor.getColumnIndex("COMMENTS"));
                stateId = cursor.getInt(cursor.getColumnIndex("STATE_ID"));
                mobile = cursor.getString(cursor.getColumnIndex("PHONE"));
                couponId = cursor.getString(cursor.getColumnIndex("COUPON_ID"));
                try {
                    // REFERENCE_ holds a JSON object of payment fields. For example,
                    // {"razorpay_payment_id":"p","razorpay_signature":"s","razorpay_order_id":"o"}
                    // gives paymentid "p", signature "s" and orderid "o". The raw string itself is
                    // also sent as reference. optString gives "" for any missing key.
                    reference = cursor.getString(cursor.getColumnIndex("REFERENCE_"));
                    if (!TextUtils.isEmpty(reference)) {
                        JSONObject paymentObj = new JSONObject(reference);
                        paymentid = paymentObj.optString("razorpay_payment_id");
                        signature = paymentObj.optString("razorpay_signature");
                        orderid = paymentObj.optString("razorpay_order_id");
                    } else {
                        orderid = "";
                        reference = "";
                        paymentid = "";
                        signature = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    signature = "";
                    orderid = "";
                    paymentid = "";
                    reference = "";
                }
            }
            // The cursor is closed before the request is enqueued, because every value it needs
            // has already been copied into local variables.
            cursor.close();
            Call<MakePaymentResponse> requestCall = client.makePayment(app_id, userId, serviceToken, name, place, state, totalHrs, ans_mode, access, paidAmount, paymentid, ref_code, stateId, mobile, couponId, reference, signature, orderid);
            requestCall.enqueue(new Callback<MakePaymentResponse>() {
                @Override
                public void onResponse(@NonNull Call<MakePaymentResponse> call, @NonNull Response<MakePaymentResponse> response) {

                    // The progress shown at the start is hidden first, whatever the outcome.
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                            // The local rows are deleted only after the server accepts them with
                            // status 1. Any other result keeps them, and the next launch retries
                            // the upload.
                            dbHelper.deleteTransactionData();
                            Intent intent = new Intent(SplashActivity.this, HomePaidActivity.class);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                            Utility.goNext(SplashActivity.this);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SplashActivity.this);
                            DBHelper.getInstance(SplashActivity.this).clearAllData();
                            SharedPreferenceUtil.clearSession(SplashActivity.this);
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            SplashActivity.this.startActivity(intent);

                            SplashActivity.this.finishAffinity();
                            SplashActivity.this.finish();
                        } else {
                            // A successful HTTP reply with a status other than 1 or 2 is treated
                            // like a failure and shows the payment dialog.
                            alertDialog();
                        }
                    } else {
                        Utility.hideProgress();
                        alertDialog();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MakePaymentResponse> call, @NonNull Throwable t) {
                    Utility.hideProgress();
                    alertDialog();
                    Utility.isNetworkAvailable(SplashActivity.this);
                }
            });
        }
    }

    /**
     * Shown when the payment call fails or returns an unexpected status. Closing it, by either
     * button or by cancelling, opens the free home screen; the rows stay for the next launch.
     */
    private void alertDialog() {
        AlertDialog.Builder builder;
        // API 21 and above get the Material alert theme. Older versions use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(SplashActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(SplashActivity.this);
        }
        // Cancelling is allowed. The dismiss listener below still runs on cancel, so a cancelled
        // dialog also leads on to the free home screen.
        builder.setCancelable(true);
        builder.setTitle("Payment Detail")
                .setMessage("Are you sure you want to delete this entry?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setOnDismissListener(dialog -> {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    SplashActivity.this.finish();
                    Utility.goNext(SplashActivity.this);
                })
                .show();
    }


    /**
     * Caches the first package entry's texts and addresses in preferences for other screens. It
     * shows no progress dialog, because the splash has already finished when this runs.
     */
    private void getPackageDetails() {
        // Nothing is fetched without a network, and the previously stored texts stay as they are.
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            int deviceType = 4;
            Call<PackageDetailResponse> requestCall = client.getPackageDetail(deviceType, data.getUserId(), data.getRememberToken());
            requestCall.enqueue(new Callback<PackageDetailResponse>() {
                @Override
                public void onResponse(@NonNull Call<PackageDetailResponse> call, @NonNull Response<PackageDetailResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        PackageDetailResponse packageDetailResponse = response.body();
                        if (packageDetailResponse != null && packageDetailResponse.getStatus() == 1) {
                            // Only the first element of the returned list is read. Each field
                            // below is written under its own preference key and replaces the
                            // stored value.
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
                public void onFailure(@NonNull Call<PackageDetailResponse> call, @NonNull Throwable t) {

                }
            });
        }

    }

    /**
     * Reads the server settings and stores the maximum video download count first.
     * currentAppVersion is then compared with 17. For example, current 18 and min 15 shows the
     * update dialog with false, current 18 and min 18 shows it with true, and current 17 goes
     * straight to startApp.
     */
    private void getSettings() {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            int deviceType = 4;
            callGetSettings = client.getSettings(deviceType);
            callGetSettings.enqueue(new Callback<SettingsResponse>() {
                @Override
                public void onResponse(@NonNull Call<SettingsResponse> call, @NonNull Response<SettingsResponse> response) {
                    if (response.isSuccessful()) {
                        SettingsResponse settingsResponse = response.body();
                        if (settingsResponse != null && settingsResponse.getStatus() == 1) {
                            // The count is stored before the version check, so it is saved
                            // whichever branch follows.
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.VIDEO_COUNT, settingsResponse.getData().getMax_video_download_count());
                            if (settingsResponse.getData().currentAppVersion > 17) {
                                // The only difference between the two dialogs is the boolean
                                // passed as the second argument. It is true only when
                                // minAppVersion also exceeds 17, and both dialogs use the same
                                // click handling.
                                if (settingsResponse.getData().minAppVersion > 17) {
                                    new AppLauncher(SplashActivity.this).showAppUpdateDialog(SplashActivity.this, true, getString(R.string.update_message), new AppLauncher.AppUpdateClick() {
                                        @Override
                                        public void onClickNow() {
                                            String appPackageName = getPackageName();
                                            try {
                                                // The market: URI opens the store app. If no
                                                // activity handles it, ActivityNotFoundException
                                                // falls back to the store's web page for the same
                                                // package name.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                            // After the store opens, every activity in this task
                                            // is closed, so startApp is never reached on this
                                            // path.
                                            finishAffinity();
                                        }

                                        @Override
                                        public void onClickLater() {
                                            // Choosing later goes on with the normal launch, as if
                                            // no update were offered.
                                            startApp();
                                        }
                                    });
                                } else {
                                    new AppLauncher(SplashActivity.this).showAppUpdateDialog(SplashActivity.this, false, getString(R.string.update_message), new AppLauncher.AppUpdateClick() {
                                        @Override
                                        public void onClickNow() {
                                            String appPackageName = getPackageName();
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                            // Same as the other dialog: once the store opens, the
                                            // task's activities are closed and the launch stops.
                                            finishAffinity();
                                        }

                                        @Override
                                        public void onClickLater() {
                                            startApp();
                                        }
                                    });
                                }
                            } else {
                                // currentAppVersion is 17 or below, so no update is offered.
                                startApp();
                            }
                        } else {
                            // A null body or a status other than 1 also skips the version check
                            // and goes on with the launch.
                            startApp();
                        }
                    } else {
                        startApp();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SettingsResponse> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    startApp();
                }
            });
        } else {
            // Without a network the settings check is skipped and the launch goes on at once.
            startApp();
        }
    }

    /**
     * Posts the routing runnable with a 3000 ms delay, and the field keeps it so onStop can remove
     * it. Each branch of the launch chain calls this at most once, or ends in the store and
     * finishAffinity.
     */
    private void startApp() {

        runnable = new Runnable() {
            @Override
            public void run() {
                // The user record is read again when the runnable fires, instead of using the
                // field set in onCreate. This local copy decides the route.
                SignUpResponse.SignUpData data = SharedPreferenceUtil.getUserData(SplashActivity.this, "user_data");
                DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
                // A missing record or a user id of 0 means nobody is signed in, so the tutorial
                // opens and no background calls are made.
                if (data == null || data.getUserId() == 0) {
                    Intent intent = new Intent(SplashActivity.this, TutorialActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                    Utility.goNext(SplashActivity.this);
                } else {
                    // A type of 0 or an expire flag of 1 takes the free path. On that path, a
                    // stored payment is uploaded before any home screen opens, and saveTransaction
                    // then decides which screen follows.
                    if ((data.getType() == 0) || (SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE) == 1)) {
                        if (dbHelper.getTransactionCount() > 0) {
                            saveTransaction();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                            Utility.goNext(SplashActivity.this);
                        }
                    } else {
                        Intent intent = new Intent(SplashActivity.this, HomePaidActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                        Utility.goNext(SplashActivity.this);
                    }
                    // A null or empty token skips registration. The three calls below still run in
                    // either case.
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    if (deviceToken != null && !deviceToken.equalsIgnoreCase(""))
                        sendRegistrationToServer(deviceToken, data.getUserId());

                    // These calls are enqueued after the navigation above has started. Their
                    // callbacks write to preferences and the database, and the status-2 branches
                    // still open the login screen.
                    getStateList();
                    syncData();
                    getPackageDetails();
                }
            }
        };
        handler.postDelayed(runnable, 3000);

    }

    /**
     * The request sends the token saved in preferences at onCreate, not the parameter. The JWT is
     * stored before getSettings is called, so settings and later calls can use it. No network, a
     * non-1 status or a failure skips the settings and goes on to startApp.
     */
    private void callWsAuthToken(String fcmToken) {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            // The request is sent only when a network is available; the else branch at the end
            // skips it and goes on to startApp.
            Call<TokenResponseModel> requestCall = WebServiceCaller.getClient().wsGetAuthToken("android", SharedPreferenceUtil.getString("fcmToken"));
            requestCall.enqueue(new Callback<TokenResponseModel>() {
                @Override
                public void onResponse(@NonNull Call<TokenResponseModel> call, @NonNull Response<TokenResponseModel> response) {
                    if (response.isSuccessful()) {
                        TokenResponseModel tokenResponseModel = response.body();
                        // Besides success, the reply needs a non-null body and status 1 before the
                        // JWT is stored and settings are fetched.
                        if (tokenResponseModel != null && tokenResponseModel.status == 1) {
                            SharedPreferenceUtil.putValue("jwtTokenSecond", tokenResponseModel.data);
                            getSettings();
                        } else {
                            startApp();
                        }
                    } else {
                        // An HTTP error reply skips the settings check, just like a failed call.
                        startApp();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TokenResponseModel> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    startApp();
                }
            });
        } else {
            startApp();
        }
    }

}
