/*
 * Shows MCQ practice categories from the local database in an expandable list and keeps that
 * database in step with the server. setLayoutView either reads stored questions or, when none are
 * stored, downloads the full question set, stores it with the user's earlier answers, then builds
 * the list. The sync button uploads local answers and bookmarks changed since the stored last-sync
 * time, applies returned questions, category rows and deletions, records a new sync time, and
 * rebuilds the list. A server status of 2 on either call shows the message and clears stored data.
 * Back must be pressed twice within two seconds to exit.
 */
package com.oblevia.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oblevia.BaseActivity;
import com.oblevia.R;
import com.oblevia.adapters.McqDashboardAdapter;
import com.oblevia.database.DBHelper;
import com.oblevia.models.MCQData;
import com.oblevia.models.McqDashboardModel;
import com.oblevia.models.QuestionAnswerResponse;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.SyncData;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import java.text.DateFormat;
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

public class PracticeActivity extends BaseActivity {

    private Activity mActivity = this;

    private ExpandableListView lvExpandable;
    private TextView tvNotAvailable;
    private McqDashboardAdapter mcqDashAdapter;
    private ArrayList<McqDashboardModel> mcqDashboard;
    private DBHelper dbHelper;
    private ArrayList<MCQData> mcqData;
    private SignUpResponse.SignUpData userdata;
    private boolean isFirst = true;
    /**
     * Group currently kept open, or -1 when none has been expanded yet.
     */
    private int lastExpandedPosition = -1;

    @Override
    public void initialization() {


        // The shared header's search icon is reused as the sync button.
        tvHeader.setText("");
        imgSerach.setVisibility(View.VISIBLE);
        imgSerach.setImageResource(R.drawable.ic_sync_black_24dp);

        navigation.setVisibility(View.VISIBLE);

        imgSerach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });
    }

    @Override
    public void setLayoutView() {

        dbHelper = DBHelper.getInstance(mActivity);
        // The layout is inflated into the base screen's container before any findViewById, which
        // would otherwise find none of these views.
        LayoutInflater.from(mActivity).inflate(R.layout.activity_practice, lnrContainer);

        lvExpandable = findViewById(R.id.lvExpandable);
        tvNotAvailable = findViewById(R.id.tvNotAvailable);
        userdata = SharedPreferenceUtil.getUserData(mActivity, "user_data");
        if (getIntent().hasExtra("EXPANDED_GROUP")) {
            // Read into expandedGroup, which stays 0 when the extra is absent.
            expandedGroup = getIntent().getIntExtra("EXPANDED_GROUP", 0);
        }

        // Questions already stored are shown straight from the database; an empty database
        // triggers the full download instead.
        if (dbHelper.getQuestionCount() > 0) {
            getDashboardDataFromDB();
        } else {
            getQuestionData();
        }
    }


    /**
     * On status 1 it stores questions with their dashboard rows and the user's earlier answers,
     * then builds the list from the database; status 2 shows the message and clears storage, and
     * other statuses, HTTP errors and call failures show an alert.
     */
    private void getQuestionData() {
        if (!Utility.isNetworkAvailable(PracticeActivity.this)) {
            showNetworkFailAlert();
        } else {
            // Progress is hidden again in every callback branch.
            Utility.showProgress(PracticeActivity.this);
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            Call<QuestionAnswerResponse> call = apiInterface.getQAData(4, data.getUserId(), data.getRememberToken());
            call.enqueue(new Callback<QuestionAnswerResponse>() {
                @Override
                public void onResponse(@NonNull Call<QuestionAnswerResponse> call, @NonNull Response<QuestionAnswerResponse> response) {
                    {
                        Utility.hideProgress();
                        if (response.isSuccessful()) {
                            QuestionAnswerResponse qaResponse = response.body();
                            if (qaResponse.getStatus() == 1) {

                                ArrayList<McqDashboardModel> dashboard = qaResponse.getData().getMcqDashboard();
                                mcqData = qaResponse.getData().getMasterData();
                                dbHelper.insertQuestions(mcqData, dashboard);

                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                String lastSync = formatter.format(cal.getTime());
                                dbHelper.insertUserAnswerFirstTime(qaResponse.getData().getUserAnswers());

                                getDashboardDataFromDB();
                            } else if (qaResponse.getStatus() == 2) {
                                Utility.showToast(qaResponse.getMessage(), mActivity);
                                clearStorage();
                            } else {
                                showErrorAlert(qaResponse.getMessage());
                            }
                        } else {
                            Utility.hideProgress();
                            showErrorAlert(response.message());
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<QuestionAnswerResponse> call, @NonNull Throwable t) {
                    Utility.hideProgress();
                    // Network is checked again at failure time, so a lost connection gets the
                    // network alert rather than the exception text.
                    if (!Utility.isNetworkAvailable(PracticeActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends local changes and the last-sync time in one call and applies the server's updates from
     * the response.
     */
    @SuppressLint("SimpleDateFormat")
    private void syncData() {
        if (!Utility.isNetworkAvailable(PracticeActivity.this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(PracticeActivity.this);
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            // Rows come from the database filtered by the stored last-sync string, which is empty
            // before the first sync.
            ArrayList<SyncData> arrSyncData = dbHelper.getSyncData(SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE));
            String syncJson = "";
            // Each row becomes an object with category, question, answer and bookmark keys, so two
            // rows give a two-element array and an empty list gives "[]"; a JSONException leaves
            // syncJson empty because it is assigned only after the loop.
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < arrSyncData.size(); i++) {
                    JSONObject jobject = new JSONObject();
                    jobject.put("category_id", arrSyncData.get(i).getCategoryId());
                    jobject.put("question_id", arrSyncData.get(i).getQuestionId());
                    jobject.put("answer_id", arrSyncData.get(i).getAnswerId());
                    jobject.put("is_bookmarked", arrSyncData.get(i).getIs_bookmarked());
                    jsonArray.put(jobject);
                }
                syncJson = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The stored UTC timestamp is turned into whole seconds since the epoch, e.g. a parsed
            // time of 90,500 ms gives 90; an empty value or a parse failure leaves 0.
            String lastSyncDate = SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE);
            long unixTime = 0;
            if (!TextUtils.isEmpty(lastSyncDate)) {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date date = formatter.parse(lastSyncDate);
                    unixTime = (date.getTime() / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                unixTime = 0;
            }
            // The seconds value is sent as a decimal string.
            Call<QuestionAnswerResponse> call = apiInterface.syncData(4, data.getUserId(), data.getRememberToken(), syncJson, "" + unixTime);
            call.enqueue(new Callback<QuestionAnswerResponse>() {
                @Override
                public void onResponse(@NonNull Call<QuestionAnswerResponse> call, @NonNull Response<QuestionAnswerResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        QuestionAnswerResponse qaResponse = response.body();
                        if (qaResponse.getStatus() == 1) {

                            mcqData = qaResponse.getData().getMasterData();
                            ArrayList<McqDashboardModel> arrDashboard = qaResponse.getData().getMcqDashboard();

                            // copy each category's lock state onto its questions
                            if (mcqData != null && arrDashboard != null) {
                                for (MCQData mcq : mcqData) {
                                    for (McqDashboardModel dashboardModel : arrDashboard) {
                                        if (mcq.getCategoryId() == dashboardModel.getCategoryId()) {
                                            mcq.is_Lock = dashboardModel.isLock;
                                            break;
                                        }
                                    }

                                }

                                // Questions are written only when the returned list has entries.
                                if (mcqData.size() > 0) {
                                    dbHelper.syncQuestions(mcqData, arrDashboard);
                                }
                            }

                            // When the server returns dashboard rows but no questions (an empty or
                            // missing list), only the categories are updated.
                            if (arrDashboard != null && !arrDashboard.isEmpty() && (mcqData == null || mcqData.isEmpty())) {
                                dbHelper.syncQuestion(arrDashboard);
                            }
                            // The new sync time is taken when the response arrives, formatted in
                            // UTC with the same pattern the parse above expects, then saved to
                            // preferences and written to the questions.
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String lastSync = formatter.format(cal.getTime());
                            SharedPreferenceUtil.putValue(Utility.LAST_SYNC_DATE, lastSync);
                            dbHelper.updateDateQuestion(lastSync);
                            // Deleted ids arrive comma-separated, e.g. "3,7" deletes questions "3"
                            // and "7"; an empty string deletes nothing.
                            if (!qaResponse.getData().getDeletedIds().equalsIgnoreCase("")) {
                                for (String s : qaResponse.getData().getDeletedIds().split(",")) {
                                    dbHelper.deleteQuestion(s);
                                }

                            }
                            // The list is rebuilt only after all database writes above have
                            // finished.
                            getDashboardDataFromDB();
                        } else {
                            // Status 2 shows the server message and clears stored data; any other
                            // status shows the message as an error.
                            if (response.body().getStatus() == 2) {
                                Utility.showToast(response.body().getMessage(), mActivity);
                                clearStorage();
                            } else {
                                showErrorAlert(qaResponse.getMessage());
                            }
                        }
                    } else {
                        // A non-2xx response shows the HTTP status message.
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<QuestionAnswerResponse> call, @NonNull Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(PracticeActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });


        }
    }

    /**
     * Group index taken from the EXPANDED_GROUP extra.
     */
    int expandedGroup = 0;

    /**
     * Rebuilds the screen from the database on each call: fresh dashboard rows, a new adapter over
     * them, the empty-state text when there are none, and new click and expand listeners, so a
     * download or sync replaces what was shown.
     */
    private void getDashboardDataFromDB() {
        // The old rows are emptied before the field is pointed at the freshly read list.
        if (mcqDashboard != null && mcqDashboard.size() > 0) {
            mcqDashboard.clear();
        }
        mcqDashboard = dbHelper.getDashboardData();

        mcqDashAdapter = new McqDashboardAdapter(mActivity, mcqDashboard, lvExpandable, toolbar);
        lvExpandable.setAdapter(mcqDashAdapter);
        if (mcqDashboard != null && mcqDashboard.size() != 0) {
            lvExpandable.setVisibility(View.VISIBLE);
            tvNotAvailable.setVisibility(View.GONE);
        } else {
            lvExpandable.setVisibility(View.GONE);
            tvNotAvailable.setVisibility(View.VISIBLE);
        }

        // Returning false lets the list expand or collapse the group itself; the scroll to the top
        // is posted 100 ms later so it runs after the click has been handled.
        lvExpandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View clickedView, final int groupPosition, long id) {
                Log.e("ID", "" + groupPosition);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lvExpandable.smoothScrollToPositionFromTop(groupPosition, 0);
                    }
                }, 100);

                return false;
            }
        });
        // only one group stays expanded; locked categories open the lock screen for non-type-1 users
        lvExpandable.setOnGroupExpandListener((groupPosition) -> {
            if (userdata != null) {
                if (userdata.getType() == 1) {
                    lvExpandable.setSelectedGroup(groupPosition);
                    if (lastExpandedPosition != -1
                            && groupPosition != lastExpandedPosition) {
                        lvExpandable.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                } else {
                    // Users of other types open only rows whose isLock is 0; a locked row is
                    // collapsed again at once and the lock screen started, leaving
                    // lastExpandedPosition unchanged.
                    if (mcqDashboard.get(groupPosition).isLock == 0) {
                        lvExpandable.setSelectedGroup(groupPosition);
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            lvExpandable.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    } else {
                        lvExpandable.collapseGroup(groupPosition);
                        Intent intent = new Intent(this, LockContentActivity.class);
                        startActivity(intent);
                    }

                }

            }

        });


    }

    /**
     * Set by the first back press and cleared 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press inside the window finishes this activity and those below it in the task,
        // then ends the process.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            System.exit(0);
        }
        // The first press only arms the flag and shows the hint; the delayed reset disarms it
        // after 2000 ms.
        this.doubleBackToExitPressedOnce = true;
        showInfoAlert("Double tap to exit");
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


}
