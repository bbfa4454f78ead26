/*
 * Supplies a shared shell for the app's screens: onCreate inflates one base layout with a toolbar,
 * a side drawer and a bottom navigation bar, binds the shared views and click handlers, then calls
 * the subclass hooks setLayoutView and initialization. Drawer texts and bottom tabs start other
 * screens, and skip the start when the current activity is already of the target class. The
 * snackbar helpers give subclasses one look for success, info and error messages. Logging out runs
 * in a fixed chain: confirmation dialog, then syncData uploads local answers and merges server
 * changes, then logout calls the server, then clearStorage wipes local data and returns to the
 * login screen.
 */
package com.oblevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.navigation.NavigationView;
import com.oblevia.activities.AskDrActivity;
import com.oblevia.activities.DownloadedVideosActivity;
import com.oblevia.activities.FAQsActivity;
import com.oblevia.activities.HomeActivity;
import com.oblevia.activities.HomePaidActivity;
import com.oblevia.activities.LockContentActivity;
import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.MyAccountActivity;
import com.oblevia.activities.PackageDetailActivity;
import com.oblevia.activities.PracticeActivity;
import com.oblevia.activities.SubjectDetailActivity;
import com.oblevia.activities.TermsActivity;
import com.oblevia.activities.UpdatesActivity;
import com.oblevia.crashHandlers.CrashReportHandler;
import com.oblevia.customviews.topsnackbar.TSnackbar;
import com.oblevia.database.DBHelper;
import com.oblevia.models.MCQData;
import com.oblevia.models.McqDashboardModel;
import com.oblevia.models.QuestionAnswerResponse;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.SuccessResponse;
import com.oblevia.models.SyncData;
import com.oblevia.permissionManagerViews.PermissionManagerInstance;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses must implement setLayoutView and initialization. onCreate calls them only after every
 * shared view has been looked up and the cached user data loaded, so both hooks can use those
 * fields.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Set to this in the instance initializer, which runs before onCreate. The instanceof checks
     * on it therefore test the concrete subclass.
     */
    public Activity mActivity;
    public ImageView imgBack, imgMenu, imgSerach, imgMenuFilter;
    public TextView txtMyAccount, txtFAQs, txtAbout, txtShare, txtRate, txtLogout, tvHeader,
            txtSuppportEmail, txtTerms, txtAppVersion, txtAskDrMali;
    public LinearLayout lnrMain, llBottom;
    public LinearLayout lnrContainer;
    public ScrollView scrollview;
    public ImageView imageView;
    public TextView txtUserName;
    public TextView txtEmail;
    public BottomNavigationView navigation;
    public AppCompatTextView txtMyDownload;
    public DrawerLayout drawer;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public LinearLayout topview;
    /**
     * Storage permission names kept for subclasses. Nothing in this class requests them.
     */
    public String[] permissionArrayMedia = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    public PermissionManagerInstance mPermissionManagerInstance;
    /**
     * User record read from shared preferences in onCreate. It stays null when nothing is stored.
     * The drawer, bottom-tab, sync and logout paths call its getters directly, so those paths need
     * a stored user.
     */
    public SignUpResponse.SignUpData data;
    ActionBarDrawerToggle toggle;

    {
        mActivity = BaseActivity.this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The base layout must be inflated before the lookups below, which all read views from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        drawer = findViewById(R.id.drawer_layout);
        lnrMain = findViewById(R.id.lnrMain);
        lnrContainer = findViewById(R.id.lnrContainer);
        navigationView = findViewById(R.id.nav_view);
        topview = findViewById(R.id.topview);
        imageView = findViewById(R.id.imageView);
        txtUserName = findViewById(R.id.txtUserName);
        txtEmail = findViewById(R.id.txtEmail);
        scrollview = findViewById(R.id.scrollview);
        txtAskDrMali = findViewById(R.id.txtAskDrMali);
        txtMyAccount = findViewById(R.id.txtMyAccount);
        txtFAQs = findViewById(R.id.txtFAQs);
        txtAbout = findViewById(R.id.txtAbout);
        txtShare = findViewById(R.id.txtShare);
        txtRate = findViewById(R.id.txtRate);
        txtLogout = findViewById(R.id.txtLogout);
        llBottom = findViewById(R.id.llBottom);
        toolbar = findViewById(R.id.toolbar);
        imgBack = findViewById(R.id.imgBack);
        txtMyDownload = findViewById(R.id.txtMyDownload);


        imgMenu = findViewById(R.id.imgMenu);
        tvHeader = findViewById(R.id.tvHeader);

        imgSerach = findViewById(R.id.imgSerach);

        imgMenuFilter = findViewById(R.id.imgMenuFilter);
        txtSuppportEmail = findViewById(R.id.txtSuppportEmail);
        txtTerms = findViewById(R.id.txtTerms);

        // getSupportActionBar returns the toolbar's action bar only after setSupportActionBar, so
        // the title call has to follow it.
        drawer.setStatusBarBackgroundColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        navigation = findViewById(R.id.navigation);
        // Bottom tab taps go to mOnNavigationItemSelectedListener. That field's initializer has
        // already run by the time onCreate executes, so the listener passed here is not null.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);


        String facultyName;
        // A stored faculty name wins over the built-in dr_name string, and an empty stored value
        // falls back to it.
        if (SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME).length() > 0) {
            facultyName = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME);
        } else {
            facultyName = getString(R.string.dr_name);
        }
        // Keeps the last space-separated word. For "A B C", lastIndexOf(' ') is 3 and the
        // substring starts at 4, giving "C". With no space, lastIndexOf gives -1, so the substring
        // starts at 0 and keeps the whole name.
        String facultyLastName = facultyName.substring(facultyName.lastIndexOf(' ') + 1);
        txtAskDrMali.setText(String.format(Locale.US, getString(R.string.ask_dr_menu_text), facultyLastName));


        txtAskDrMali.setOnClickListener(this);
        txtMyAccount.setOnClickListener(this);
        txtFAQs.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        txtRate.setOnClickListener(this);
        txtLogout.setOnClickListener(this);
        txtMyDownload.setOnClickListener(this);

        // Marks the bottom tab that matches the current screen. Screens not listed here leave the
        // checked tab as the menu sets it.
        if (this instanceof HomeActivity) {
            navigation.getMenu().findItem(R.id.navigation_home).setChecked(true);
        }

        if (this instanceof SubjectDetailActivity) {
            navigation.getMenu().findItem(R.id.navigation_learn).setChecked(true);
        }

        if (this instanceof PracticeActivity) {
            navigation.getMenu().findItem(R.id.navigation_practice).setChecked(true);
        }

        if (this instanceof UpdatesActivity) {
            navigation.getMenu().findItem(R.id.navigation_updates).setChecked(true);
        }

        // These screens are opened from the drawer itself, so they lock it closed and it can't be
        // swiped open there. Every other screen leaves the drawer unlocked.
        if (mActivity instanceof DownloadedVideosActivity || mActivity instanceof PackageDetailActivity || mActivity instanceof MyAccountActivity
                || mActivity instanceof FAQsActivity || mActivity instanceof AskDrActivity) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {

            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }


        data = SharedPreferenceUtil.getUserData(BaseActivity.this, "user_data");
        if (data != null) {
            // Concatenating with "" turns a null name or email into the text "null" rather than
            // passing null to setText.
            txtUserName.setText(data.getName() + "");
            txtEmail.setText(data.getEmail() + "");
            // Only a user whose type is not 0 and whose userExpire is not 1 sees the downloads
            // entry. With no stored user, the header texts and this entry keep their layout
            // values.
            if (data.getType() == 0 || data.getUserExpire() == 1) {
                txtMyDownload.setVisibility(View.GONE);
            } else {
                txtMyDownload.setVisibility(View.VISIBLE);
            }
        }
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of applying the theme tint.
        navigationView.setItemIconTintList(null);
        Utility.hideKeyboard(drawer, mActivity);

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gravity.LEFT opens the drawer on the left edge. The close calls elsewhere use
                // GravityCompat.START, which is the same edge in left-to-right layouts.
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        // A non-empty stored support address is shown; otherwise the support_email resource is
        // shown.
        String supportEmail = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_SUPPORT_EMAIL);
        if (supportEmail.length() > 0) {
            txtSuppportEmail.setText(supportEmail);
        } else {
            txtSuppportEmail.setText(getString(R.string.support_email));
        }

        txtSuppportEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text send intent. The subject is the stored KEY_EMAIL_SUBJECT
                // when it is non-empty; otherwise the email_subject format is filled with the
                // subject name and dr_name. The recipient always comes from the email_mentors
                // resource, not from the address displayed in txtSuppportEmail.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String subject = String.format(Locale.US, getString(R.string.email_subject), getString(R.string.subject_name),
                        getString(R.string.dr_name));
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_EMAIL_SUBJECT).length() > 0 ?
                                SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_EMAIL_SUBJECT) : subject);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_mentors)});
                // A failure to show the chooser is printed and ignored, and the drawer closes
                // either way.
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawer.closeDrawer(GravityCompat.START);
            }
        });


        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, TermsActivity.class));
                goNext();
            }
        });

        // The subclass hooks run after all shared setup, in this order. The crash handler is
        // attached after them.
        setLayoutView();
        initialization();
        setCrashLogHandler();
        txtAppVersion = findViewById(R.id.txtAppVersion);
        txtAppVersion.setText("App version: " + 17);

    }

    /**
     * Last step of logging out. It erases the local database and the saved session and signs out
     * of the Facebook login SDK. It then opens the login screen with CLEAR_TASK and NEW_TASK, so
     * that screen becomes the root of a fresh task. finishAffinity also finishes this activity and
     * those below it in the task, so Back can't return to signed-in screens.
     */
    public void clearStorage() {
        DBHelper.getInstance(mActivity).clearAllData();
        SharedPreferenceUtil.clearSession(BaseActivity.this);
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        finish();
    }

    /**
     * Hides only the menu button. The drawer can still be swiped open unless onCreate locked it.
     */
    public void hidedrawer() {
        imgMenu.setVisibility(View.GONE);
    }

    /**
     * Every snackbar helper follows one pattern: a top snackbar anchored on the toolbar, or on the
     * given view, shown with duration 2000. It carries an icon sized from the _60sdp dimension and
     * padded by 20, and the background and text colours mark the message kind. The success and
     * info kinds share the same text colour.
     */
    public void showSuccessAlert(String message) {
        TSnackbar snackbar;
        snackbar = TSnackbar.make(toolbar, message, 2000);
        snackbar.addIcon(R.drawable.ic_sucess_msg, ((int) getResources().getDimension(R.dimen._60sdp)));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_success));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_info_text));
        snackbar.show();
    }

    public void showInfoAlert(String message) {
        TSnackbar snackbar;
        snackbar = TSnackbar.make(toolbar, message, 2000);
        snackbar.addIcon(R.drawable.ic_info_msg, ((int) getResources().getDimension(R.dimen._60sdp)));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_info));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_info_text));
        snackbar.show();
    }

    /**
     * Same as the one-argument form, except that it anchors on the caller's view instead of the
     * toolbar.
     */
    public void showInfoAlert(String message, View view) {
        TSnackbar snackbar;
        snackbar = TSnackbar.make(view, message, 2000);
        snackbar.addIcon(R.drawable.ic_info_msg, ((int) getResources().getDimension(R.dimen._60sdp)));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_info));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_info_text));
        snackbar.show();
    }

    /**
     * Takes its text from the no_internet_connection resource rather than from a caller string.
     * The network paths below use it whenever a connectivity check fails.
     */
    public void showNetworkFailAlert() {
        TSnackbar snackbar;
        snackbar = TSnackbar.make(toolbar, R.string.no_internet_connection, 2000);
        snackbar.addIcon(R.drawable.ic_error_msg, ((int) getResources().getDimension(R.dimen._60sdp)));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_error));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_error_text));
        snackbar.show();
    }

    public void showErrorAlert(String message) {
        TSnackbar snackbar;
        snackbar = TSnackbar.make(toolbar, message, 2000);
        snackbar.addIcon(R.drawable.ic_error_msg, ((int) getResources().getDimension(R.dimen._60sdp)));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_error));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_error_text));
        snackbar.show();
    }

    public void goNext() {
        // Delegates to Utility with this activity. In this class it follows each forward
        // startActivity, except the lock-screen start from the drawer.
        Utility.goNext(mActivity);
    }

    public void goPrevious() {
        Utility.goPrevious(mActivity);
    }

    public void showProgress() {
        Utility.showProgress(mActivity);
    }

    public void hideProgress() {
        // Unlike showProgress, this passes no activity to Utility.
        Utility.hideProgress();
    }

    /**
     * Hides both bars together. showToolBar brings the toolbar back, but shows the bottom bar only
     * under its extra check.
     */
    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
        navigation.setVisibility(View.GONE);
    }

    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);
        // hasExtra is needed because the default of 1 would otherwise treat a missing extra as 1.
        // With no extra the bar stays hidden, with FROM_MENU equal to 1 it shows, and with any
        // other value it stays hidden.
        if (getIntent().hasExtra("FROM_MENU") && getIntent().getIntExtra("FROM_MENU", 1) == 1) {
            navigation.setVisibility(View.VISIBLE);
        } else {
            navigation.setVisibility(View.GONE);
        }
    }

    /**
     * Items from the navigation view's own menu only close the drawer. Returning true marks the
     * tapped item as selected. The clickable drawer texts are handled in onClick instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Handles every clickable drawer text. Each branch closes the drawer first, then starts the
     * target screen only when the current activity is not already of that class. Tapping the entry
     * for the current screen therefore just closes the drawer.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txtAskDrMali:
                setChecked(0);
                closeDrawer();
                // Free accounts (type 0) go to the lock screen, with FROM_MENU 1 for showToolBar
                // to read. That start is not followed by goNext. Any other type goes to the ask
                // screen.
                if (data.getType() == 0) {
                    if (!(mActivity instanceof LockContentActivity)) {
                        Intent intent = new Intent(mActivity, LockContentActivity.class);
                        intent.putExtra("FROM_MENU", 1);
                        mActivity.startActivity(intent);
                    }
                } else {
                    if (!(mActivity instanceof AskDrActivity)) {
                        startActivity(new Intent(mActivity, AskDrActivity.class));
                        goNext();
                    }
                }
                break;
            case R.id.txtMyAccount:
                setChecked(1);
                closeDrawer();
                if (!(mActivity instanceof MyAccountActivity)) {
                    startActivity(new Intent(mActivity, MyAccountActivity.class));
                    goNext();
                }
                break;
            case R.id.txtFAQs:
                setChecked(3);
                closeDrawer();
                if (!(mActivity instanceof FAQsActivity)) {
                    startActivity(new Intent(mActivity, FAQsActivity.class));
                    goNext();
                }
                break;
            case R.id.txtAbout:
                setChecked(3);
                closeDrawer();
                if (!(mActivity instanceof PackageDetailActivity)) {
                    Intent intent = new Intent(BaseActivity.this, PackageDetailActivity.class);
                    intent.putExtra("FROM", 1);
                    intent.putExtra("MENU", 1);
                    startActivity(intent);
                    goNext();
                }
                break;
            case R.id.txtShare:
                setChecked(3);
                closeDrawer();
                // Share and rate hand off to other apps through intents; neither opens a screen of
                // this app.
                shareApp();
                break;
            case R.id.txtRate:
                setChecked(3);
                closeDrawer();
                rateApplication();
                break;
            case R.id.txtLogout:
                setChecked(3);
                closeDrawer();
                // Logout waits for confirmation. Only the dialog's yes button starts syncData.
                showLogoutAlert();
                break;
            // This is the last case, so it needs no break, and unlike the others it makes no
            // setChecked call.
            case R.id.txtMyDownload:
                closeDrawer();
                if (!(mActivity instanceof DownloadedVideosActivity)) {
                    startActivity(new Intent(mActivity, DownloadedVideosActivity.class));
                    goNext();
                }
        }
    }

    /**
     * Empty in this class. The drawer handlers pass it an index of 0, 1 or 3, which an override in
     * a subclass would receive.
     */
    public void setChecked(int i) {

    }

    public void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);

    }

    /**
     * On API 21 and later the dialog uses the Material light alert theme, and older versions use
     * the default theme. Yes starts syncData, which ends in logout. No only dismisses the dialog.
     */
    public void showLogoutAlert() {


        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity);
        }
        builder.setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.want_to_logout))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        syncData();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Method to launch Play Store App to rate app
     */
    public void rateApplication() {
        // The market scheme opens the Play Store app on this package's page. The flags keep that
        // screen out of this task's history and open it as its own document. If no app handles the
        // scheme, the ActivityNotFoundException branch opens the store web page for the same
        // package id instead.
        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + mActivity.getPackageName())));
        }
    }

    /**
     * Method to share App link to other User
     */
    public void shareApp() {
        try {

            // The default text is the share_text resource, then a newline, a space and the store
            // web address for this package. A non-empty stored KEY_SHARE_TEXT replaces all of it,
            // address included. Any exception is swallowed, so a failure shows nothing to the
            // user.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareBody = getString(R.string.share_text);
            String appUrl = "http://play.google.com/store/apps/details?id="
                    + mActivity.getPackageName();
            shareBody = shareBody + "\n" + " " + appUrl;
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_SHARE_TEXT).length() > 0 ?
                            SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_SHARE_TEXT) : shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Choose one"));
        } catch (Exception e) {

        }
    }


    /**
     * Each tap is posted to the navigation view's queue with zero delay, so the switch runs after
     * the current event finishes. True is returned at once so the tapped tab shows as selected.
     * Every branch replaces this screen: it starts the target, finishes this activity, and removes
     * the transition animation with overridePendingTransition(0, 0).
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            final MenuItem finalItem = item;
            navigationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (finalItem.getItemId()) {
                        case R.id.navigation_home:
                            // Home depends on the account type: type 0 goes to HomeActivity, and
                            // any other type goes to HomePaidActivity.
                            if (data.getType() == 0) {
                                if (!(mActivity instanceof HomeActivity)) {
                                    Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            } else {
                                if (!(mActivity instanceof HomePaidActivity)) {
                                    Intent intent = new Intent(BaseActivity.this, HomePaidActivity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }
                            break;
                        case R.id.navigation_learn:
                            if (!(mActivity instanceof SubjectDetailActivity)) {
                                Intent intent = new Intent(BaseActivity.this, SubjectDetailActivity.class);
                                // Only the learn tab passes FROM_MENU 1, the extra that
                                // showToolBar checks before showing the bottom bar.
                                intent.putExtra("FROM_MENU", 1);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }

                            break;
                        case R.id.navigation_practice:
                            if (!(mActivity instanceof PracticeActivity)) {
                                Intent intent = new Intent(BaseActivity.this, PracticeActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }

                            break;

                        case R.id.navigation_updates:
                            if (!(mActivity instanceof UpdatesActivity)) {
                                Intent intent = new Intent(BaseActivity.this, UpdatesActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }

                            break;
                    }
                }
            }, 0);
            return true;
        }
    };


    /**
     * Called from onCreate after the base views are bound and the user data loaded, and before
     * initialization.
     */
    public abstract void setLayoutView();

    public abstract void initialization();

    /**
     * Second step of logging out, called by syncData. With no connection it shows the alert and
     * makes no request. Otherwise it sends the constant 4, the user id and the remember token.
     * Status 1 clears storage. Status 2 shows the server message as a toast and still clears
     * storage. Any other status, or an HTTP error, shows an error and keeps the session.
     */
    public void logout() {
        if (!Utility.isNetworkAvailable(mActivity)) {
            showNetworkFailAlert();
        } else {
            Call<SuccessResponse> logout = WebServiceCaller.getClient().logout(4, data.getUserId()
                    , data.getRememberToken());
            logout.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    // Hides the progress display that syncData opened before calling here.
                    hideProgress();
                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                            clearStorage();
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), BaseActivity.this);
                            clearStorage();
                        } else {
                            showErrorAlert(response.body().getMessage());
                        }
                    } else {
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    hideProgress();
                    t.printStackTrace();
                    // A failure while the device is offline shows the no-connection alert;
                    // otherwise the throwable's message is shown.
                    if (!Utility.isNetworkAvailable(BaseActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * First step after the user confirms logout. It sends the answer and bookmark rows that
     * DBHelper returns for the stored last sync date, so they reach the server before clearStorage
     * wipes the database. It then applies the changes the server returns. When there are no rows,
     * it skips the request and goes straight to logout.
     */
    private void syncData() {
        if (!Utility.isNetworkAvailable(BaseActivity.this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(BaseActivity.this);
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            DBHelper dbHelper = DBHelper.getInstance(mActivity);
            ArrayList<SyncData> mSyncData = dbHelper.getSyncData(
                    SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE));


            if (mSyncData != null && (mSyncData.size() > 0)) {
                JSONArray jsonArray;
                String syncData;

                try {
                    // Each row becomes an object with category_id, question_id, answer_id and
                    // is_bookmarked. A JSONException sends an empty string rather than a partial
                    // array.
                    jsonArray = new JSONArray();
                    for (int i = 0; i < mSyncData.size(); i++) {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("category_id", mSyncData.get(i).getCategoryId());
                        jsonObject.put("question_id", mSyncData.get(i).getQuestionId());
                        jsonObject.put("answer_id", mSyncData.get(i).getAnswerId());
                        jsonObject.put("is_bookmarked", mSyncData.get(i).getIs_bookmarked());
                        jsonArray.put(jsonObject);

                    }
                    syncData = jsonArray.toString();
                } catch (JSONException e) {
                    syncData = "";
                    e.printStackTrace();
                }


                String lastSyncDate = SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE);

                // Last sync time in seconds, 0 when never synced
                long dateTime = 0;
                if (!TextUtils.isEmpty(lastSyncDate)) {
                    // The stamp was stored in UTC, so it is parsed in UTC. A parse failure
                    // leaves dateTime at 0.
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date dt = null;
                    try {
                        dt = sdf.parse(lastSyncDate);
                        // Integer division drops the milliseconds. A stamp that parses to 1500 ms
                        // sends "1".
                        dateTime = dt.getTime() / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                // Sends the constant 4, the user id, the remember token, the JSON text, and the
                // seconds value as a string.
                apiInterface.syncData(4,
                        data.getUserId(),
                        data.getRememberToken(),
                        syncData,
                        dateTime + "").enqueue(new Callback<QuestionAnswerResponse>() {
                    @Override
                    public void onResponse(Call<QuestionAnswerResponse> call, retrofit2.Response<QuestionAnswerResponse> response) {
                        if (response.isSuccessful()) {
                            QuestionAnswerResponse questionAnswerResponse = response.body();
                            // Only status 1 applies the server data and goes on to logout. Any
                            // other status, or an HTTP error, shows an error, hides progress, and
                            // leaves the user signed in.
                            if (questionAnswerResponse.getStatus() == 1) {

                                ArrayList<MCQData> syncQuestion = questionAnswerResponse.getData().getMasterData();
                                ArrayList<McqDashboardModel> mcqDashboard = questionAnswerResponse.getData().getMcqDashboard();

                                if (syncQuestion != null && !syncQuestion.isEmpty()) {
                                    // Copies each question's lock flag from the first dashboard
                                    // entry with the same category id. A question with no matching
                                    // entry keeps its own flag.
                                    for (MCQData question : syncQuestion) {
                                        for (McqDashboardModel dashboardModel : mcqDashboard) {
                                            if (question.getCategoryId() == dashboardModel.getCategoryId()) {
                                                question.is_Lock = dashboardModel.isLock;
                                                break;
                                            }
                                        }
                                    }
                                    if (syncQuestion.size() > 0) {
                                        dbHelper.syncQuestions(syncQuestion, mcqDashboard);
                                    }
                                }
                                // Dashboard-only update, used when the server sent dashboard
                                // entries but no questions. At most one of the two DBHelper sync
                                // calls runs for a response.
                                if (mcqDashboard != null && !mcqDashboard.isEmpty()
                                        && (syncQuestion == null || syncQuestion.isEmpty())) {
                                    dbHelper.syncQuestion(mcqDashboard);
                                }

                                // The new stamp is the current time, formatted in UTC with the
                                // same pattern the parser above reads. The next sync can therefore
                                // parse it back. It is saved in preferences and passed to
                                // updateDateQuestion.
                                Calendar calendar = Calendar.getInstance();

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                String date = simpleDateFormat.format(calendar.getTime());

                                SharedPreferenceUtil.putValue(Utility.LAST_SYNC_DATE, date);
                                dbHelper.updateDateQuestion(date);

                                // Deleted ids arrive as comma-separated text, so "3,7" becomes
                                // deleteQuestion calls for "3" and "7". The empty check matters
                                // because splitting "" would yield one empty id.
                                if (!questionAnswerResponse.getData().getDeletedIds().equalsIgnoreCase("")) {
                                    String[] ids = questionAnswerResponse.getData().getDeletedIds().split(",");
                                    for (String id : ids) {
                                        dbHelper.deleteQuestion(id);
                                    }
                                }

                                // The progress display stays up here; logout's callbacks hide it.
                                logout();
                            } else {

                                showErrorAlert(questionAnswerResponse.getMessage());
                                Utility.hideProgress();
                            }

                        } else {
                            showErrorAlert(response.message());
                            Utility.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<QuestionAnswerResponse> call, Throwable t) {
                        // Ends the progress display that syncData opened, since the chain stops
                        // here.
                        Utility.hideProgress();
                        if (!Utility.isNetworkAvailable(BaseActivity.this)) {
                            showNetworkFailAlert();
                        } else {
                            showErrorAlert(t.getMessage());
                        }
                    }
                });
            } else {
                logout();
            }
        }
    }

    public void setCrashLogHandler() {
        // CrashReportHandler.attach runs on a new thread, so onCreate does not wait for it. It
        // receives the application context rather than this activity.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CrashReportHandler.attach(BaseActivity.this.getApplicationContext());
            }
        });
        thread.start();
    }
}
