/*
 * Drives logout from a signed-in screen by tapping the logout text and confirming the dialog.
 * After a successful logout, answers held only on the device reach the server, the local question
 * bank is emptied, the user data is cleared and the login screen opens in a fresh task. The second
 * test stops the server first: logout then fails, the user stays signed in, no screen opens and an
 * alert shows.
 */
package com.oblevia;

import static host.AppHost.nextScreen;
import static host.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.PracticeActivity;
import com.oblevia.database.DBHelper;
import com.oblevia.models.MCQData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogoutTest extends AppFixture {

    /**
     * Taps logout, presses the positive button of the newest alert dialog, then settles so the
     * logout requests finish before the caller asserts.
     */
    private static void confirmLogout(Activity screen) {
        click(screen, R.id.txtLogout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void logoutSyncsLocalAnswersThenClearsTheSessionAndOpensLoginAlone() throws Exception {
        launch();
        logIn();
        int userId = user().getUserId();
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class).setup().get();
        settle();
        DBHelper dbHelper = DBHelper.getInstance(app);
        // Stores a pick for the first question of category 1 only in the local database, so
        // finding it on the server afterwards shows that logout uploaded it.
        MCQData question = dbHelper.getQuestionData(1, 1).get(0);
        dbHelper.insertUserAnswer(question.getAnswers().get(0), 1, question, 1, "");

        confirmLogout(practice);

        Activity login = nextScreen();
        assertTrue(login instanceof LoginActivity);
        // Both flags together leave login alone in a new task, so back cannot return to the
        // signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getIntent().getFlags());
        assertEquals(question.getAnswers().get(0).getAnswerId(),
                server.answersOf(userId).get(question.getQuestionId()).intValue());
        assertNull(user());
        assertEquals(0, dbHelper.getQuestionCount());
        // the device's tokens stay, so the signed-out screens still reach the server
        click(login, R.id.txtForgotPassword);
        Activity forgot = nextScreen();
        type(forgot, R.id.etEmail, EMAIL);
        click(forgot, R.id.txtSubmit);
        assertEquals(EMAIL, server.resetMailsSent().get(0));
    }

    @Test
    public void failedLogoutKeepsTheUserSignedIn() throws Exception {
        Activity home = logIn();
        // With the server stopped, the logout request cannot succeed.
        server.stop();

        confirmLogout(home);

        assertNotNull(user());
        assertNull(nextScreen());
        assertNotNull(alert(home));
    }
}
