/*
 * Covers the login screen: a full login through the fixture, the order of field checks, a wrong
 * password, the links to other screens and the forgot-password flow. Each failure is read from the
 * alert the screen shows, and nextScreen returning null shows that no screen opened.
 */
package com.oblevia;

import static host.AppHost.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.oblevia.activities.ForgotPasswordActivity;
import com.oblevia.activities.HomeActivity;
import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.SignupActivity;
import com.oblevia.activities.TutorialActivity;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppFixture {

    @Test
    public void logInStoresTheUserAndItsTextsThenOpensHome() throws Exception {
        Activity screen = logIn();

        assertTrue(screen instanceof HomeActivity);
        // The stored user's id must match the one the fake server gave this email.
        assertEquals(server.userIdOf(EMAIL).intValue(), user().getUserId());
        assertFalse(SharedPreferenceUtil.getString("jwtToken").isEmpty());
        assertFalse(SharedPreferenceUtil.getString(Utility.STATE_DATA).isEmpty());
        assertEquals("Valid for 365 days", SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT6));
        // The password must appear nowhere among the values in the app's preferences file.
        assertFalse(app.getSharedPreferences("oblevia_prefs", Context.MODE_PRIVATE).getAll().containsValue(PASSWORD));
    }

    @Test
    public void fieldsAreCheckedInOrderBeforeAnyCall() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each click fixes one more field and expects the next error: empty email, malformed
        // email, empty password, then no network, in that order.
        click(login, R.id.txtLogin);
        assertEquals(login.getString(R.string.email_error), alert(login));
        type(login, R.id.etEmail, "student@");
        click(login, R.id.txtLogin);
        assertEquals(login.getString(R.string.email_valid_error), alert(login));
        type(login, R.id.etEmail, EMAIL);
        click(login, R.id.txtLogin);
        assertEquals(login.getString(R.string.password_error), alert(login));
        type(login, R.id.etPassword, PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With all fields valid, removing the active network is the last check before any server
        // call.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login, R.id.txtLogin);
        assertEquals(login.getString(R.string.no_internet_connection), alert(login));
        assertNull(nextScreen());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, EMAIL);
        type(login, R.id.etPassword, "wrong1");

        click(login, R.id.txtLogin);

        assertEquals("Invalid email or password", alert(login));
        // A failed login stores no user and opens no screen.
        assertNull(user());
        assertNull(nextScreen());
    }

    @Test
    public void linksOpenForgotPasswordAndSignupAndBackOpensTutorial() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.txtForgotPassword);
        assertTrue(nextScreen() instanceof ForgotPasswordActivity);
        click(login, R.id.txtSignup);
        Activity signup = nextScreen();
        assertTrue(signup instanceof SignupActivity);
        // Signup opened from login carries From set to 1.
        assertEquals(1, signup.getIntent().getIntExtra("From", 0));
        // Back from login opens the tutorial.
        login.onBackPressed();
        assertTrue(nextScreen() instanceof TutorialActivity);
    }

    @Test
    public void forgotPasswordSendsTheResetAndShowsItsMessage() throws Exception {
        // Reaches forgot password the way a user would: tutorial, login, then its link.
        Activity tutorial = launch();
        click(tutorial, R.id.txtLogin);
        click(nextScreen(), R.id.txtForgotPassword);
        Activity forgot = nextScreen();
        type(forgot, R.id.etEmail, EMAIL);

        click(forgot, R.id.txtSubmit);

        assertEquals("A reset link has been sent to " + EMAIL, alert(forgot));
        // The fake server records the reset mail, and its first entry is this email.
        assertEquals(EMAIL, server.resetMailsSent().get(0));
    }
}
