/*
 * Starts the app through the fixture's launch and checks where it routes. A fresh install goes to
 * the tutorial, a signed-in user to home or paid home, and a stale session to login. A pending
 * payment or a newer app version shows a dialog instead of a screen. A null from launch means no
 * screen opened, and the test then works the latest AlertDialog. The fake server supplies users,
 * push tokens and app versions, while SharedPreferenceUtil and DBHelper show what launch stored or
 * removed.
 */
package com.oblevia;

import static host.AppHost.nextScreen;
import static host.AppHost.runFor;
import static host.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.oblevia.activities.HomeActivity;
import com.oblevia.activities.HomePaidActivity;
import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.TutorialActivity;
import com.oblevia.database.DBHelper;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class LaunchTest extends AppFixture {

    @Test
    public void freshInstallGetsTokensAndSettingsThenTutorial() throws Exception {
        Activity screen = launch();

        assertTrue(screen instanceof TutorialActivity);
        assertFalse(SharedPreferenceUtil.getString("jwtTokenSecond").isEmpty());
        assertEquals(3, SharedPreferenceUtil.getInt(SharedPreferenceUtil.VIDEO_COUNT));
    }

    @Test
    public void signedInFreeUserGetsHomeAndTheRefreshes() throws Exception {
        logIn();
        // Blanking the faculty name first proves that launch fetches it again.
        SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_FACULTY_NAME, "");

        Activity screen = launch();

        assertTrue(screen instanceof HomeActivity);
        int userId = user().getUserId();
        // Launch registers the Firebase instance token with the server for this user.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.pushTokenOf(userId));
        assertFalse(SharedPreferenceUtil.getString(Utility.STATE_DATA).isEmpty());
        assertEquals("Dr. Meera Iyer", SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME));
    }

    @Test
    public void pendingPaymentAcceptedOpensPaidHomeAndDropsTheRows() throws Exception {
        Activity screen = payAndLogIn();

        assertTrue(screen instanceof HomePaidActivity);
        // An accepted pending payment upgrades the account to type 1 and deletes the stored
        // payment rows, so a later launch goes straight to paid home.
        assertEquals(1, user().getType());
        assertEquals(0, DBHelper.getInstance(app).getTransactionCount());
        assertTrue(launch() instanceof HomePaidActivity);
    }

    @Test
    public void pendingPaymentRefusedShowsThePaymentDialogAndKeepsTheRows() throws Exception {
        logIn();
        // A pending payment row for the signed-in user that the server refuses; launch shows the
        // payment dialog and keeps the row.
        DBHelper.getInstance(app).insertTransaction(1, user().getUserId(), "token", "Demo Student", "Pune",
                "Maharashtra", 1f, "online", 365f, 999f, "", "", 4, "9876543210", "");

        assertNull(launch());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment Detail", shadowOf(dialog).getTitle().toString());
        assertEquals(1, DBHelper.getInstance(app).getTransactionCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(nextScreen() instanceof HomeActivity);
    }

    @Test
    public void launchWithoutAPushTokenOrANetworkStillRoutes() throws Exception {
        // First an empty stored push token, then no token and no active network; both launches
        // still reach the tutorial.
        app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().putString("token", "").commit();
        assertTrue(launch() instanceof TutorialActivity);

        app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(launch() instanceof TutorialActivity);
    }

    @Test
    public void staleSessionSignsOutToLogin() throws Exception {
        logIn();
        String stored = SharedPreferenceUtil.getString("user_data");
        // Replaces the stored remember_token with a value the server does not know, so launch
        // signs out and clears the user.
        SharedPreferenceUtil.putValue("user_data", stored.replaceAll("\"remember_token\":\"[^\"]*\"",
                "\"remember_token\":\"stale\""));

        assertTrue(launch() instanceof LoginActivity);
        assertNull(user());
    }

    @Test
    public void newerVersionOffersTheUpdateAndLaterGoesOn() throws Exception {
        // The second value acts as the minimum: here the app meets it, so the update is optional
        // and the dialog can be cancelled.
        server.setAppVersions(18, 17);

        assertNull(launch());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the later button, four seconds of simulated time let the launch continue to the
        // tutorial.
        runFor(Duration.ofSeconds(4));
        assertTrue(nextScreen() instanceof TutorialActivity);
    }

    @Test
    public void versionBelowTheMinimumForcesTheUpdate() throws Exception {
        server.setAppVersions(18, 18);

        assertNull(launch());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // A forced update hides the later button, and its positive button opens the store listing.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.oblevia", store.getDataString());
    }
}
