/*
 * Stateless helpers, apart from one shared progress dialog that showProgress replaces and
 * hideProgress drops. The info, error and network alerts all pass through showAlert. showAlert
 * adds an icon to a TSnackbar made with duration 2000, sets the bar's background and text colours,
 * and then shows it.
 */
package com.oblevia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevia.R;
import com.oblevia.customviews.topsnackbar.TSnackbar;

/**
 * Helpers shared by the screens: network state, progress, alerts, input checks, transitions.
 */
public class Utility {
    public static final String LAST_SYNC_DATE = "last_sync_date";
    public static final String STATE_DATA = "state_data";

    /**
     * Static, so it keeps a reference to the Context it was built with until hideProgress sets it
     * to null.
     */
    private static ProgressDialog progressDialog;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network; a network that exists but is
        // not connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the progress dialog; one is shown at a time.
     */
    public static void showProgress(Context context) {
        // Called first so that a dialog already on screen is dismissed before this field is
        // overwritten and the reference to it is lost.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            // The attached-window check skips dismiss once the dialog's window has left the
            // screen. The field is cleared either way, so a second call does nothing.
            if (progressDialog.isShowing() && progressDialog.getWindow().getDecorView().isAttachedToWindow())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showInfoAlert(String message, Activity activity, View view) {
        showAlert(activity, TSnackbar.make(view, message, 2000), R.drawable.ic_info_msg,
                R.color.snack_info, R.color.snack_info_text);
    }

    public static void showErrorAlert(String message, Activity activity, View view) {
        showAlert(activity, TSnackbar.make(view, message, 2000), R.drawable.ic_error_msg,
                R.color.snack_error, R.color.snack_error_text);
    }

    public static void showNetworkFailAlert(Activity activity, View view) {
        showAlert(activity, TSnackbar.make(view, R.string.no_internet_connection, 2000),
                R.drawable.ic_error_msg, R.color.snack_error, R.color.snack_error_text);
    }

    private static void showAlert(Activity activity, TSnackbar snackbar, int icon, int background, int textColor) {
        // The icon size comes from the _60sdp dimension, truncated to whole pixels by the cast.
        snackbar.addIcon(icon, (int) activity.getResources().getDimension(R.dimen._60sdp));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(activity.getResources().getColor(background));
        // AppFixture finds alert text through this same snackbar_text id.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(activity.getResources().getColor(textColor));
        snackbar.show();
    }

    public static boolean isValidEmail(String email) {
        // The pattern must match the whole string; a null email throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A phone number of 10 to 13 digits, optionally with a leading +.
     */
    public static boolean isValidPhone(Context context, String phone) {
        // matches tests the whole string: "+919876543210" passes with 12 digits, "98765 43210"
        // fails on the space, and 9 or 14 digits fail.
        return phone.matches("\\+?\\d{10,13}");
    }

    public static void goNext(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void goPrevious(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
