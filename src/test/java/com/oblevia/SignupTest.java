/*
 * Walks the sign-up flow and its field checks. The normal path runs tutorial, signup form,
 * password step, splash and, after four seconds of app time, home. The form's fields ride in the
 * intent to the password step, which creates the account on the test server. The validation test
 * expects the message for the first failing field. A social sign-up with a prefilled name and
 * email goes home without a password step. Back from the form goes to login or to the tutorial,
 * depending on the From extra.
 */
package com.oblevia;

import static host.AppHost.nextScreen;
import static host.AppHost.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.oblevia.activities.HomeActivity;
import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.SignupActivity;
import com.oblevia.activities.SignupPasswordActivity;
import com.oblevia.activities.SplashActivity;
import com.oblevia.activities.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SignupTest extends AppFixture {

    @Test
    public void signupPassesTheFieldsToThePasswordStepWhichCreatesTheAccount() throws Exception {
        Activity tutorial = launch();
        click(tutorial, R.id.txtSignup);
        Activity signup = nextScreen();
        type(signup, R.id.etName, "New Student");
        type(signup, R.id.etEmail, "new@example.com");
        type(signup, R.id.etPhoneNumber, "9123456780");

        click(signup, R.id.imgnext);
        Activity password = nextScreen();
        assertTrue(password instanceof SignupPasswordActivity);
        // The phone number typed on the form arrives as the PHONE extra.
        assertEquals("9123456780", password.getIntent().getStringExtra("PHONE"));
        type(password, R.id.etPassword, "pass123");
        click(password, R.id.txtSignup);

        assertTrue(nextScreen() instanceof SplashActivity);
        // Advancing the app's clock four seconds lets the splash screen move on to home.
        runFor(Duration.ofSeconds(4));
        Activity home = nextScreen();
        assertTrue(home instanceof HomeActivity);
        assertEquals("Ask Dr Iyer", ((TextView) home.findViewById(R.id.txtAskDrMali)).getText().toString());
        // Sign-up also registers a push token with the server for the new user.
        assertNotNull(server.pushTokenOf(user().getUserId()));
        assertEquals("New Student", user().getName());
        assertEquals(server.userIdOf("new@example.com").intValue(), user().getUserId());
    }

    @Test
    public void fieldsAreCheckedInOrder() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each row holds name, email, phone and the resource name of the expected alert. Each row
        // fixes the fault before it so the next check is reached: empty name, empty email,
        // malformed email, empty phone, phone with letters.
        String[][] steps = {{"", "", "", "name_hint"}, {"Ann", "", "", "email_error"},
                {"Ann", "ann@", "", "email_valid_error"}, {"Ann", "ann@example.com", "", "phone_valid_error"},
                {"Ann", "ann@example.com", "12ab", "phone_valid_error"}};
        for (String[] step : steps) {
            type(signup, R.id.etName, step[0]);
            type(signup, R.id.etEmail, step[1]);
            type(signup, R.id.etPhoneNumber, step[2]);
            click(signup, R.id.imgnext);
            // Resolves the string id from its resource name, so the table can hold names.
            int message = app.getResources().getIdentifier(step[3], "string", app.getPackageName());
            assertEquals(app.getString(message), alert(signup));
        }
        // None of the rejected submits may open a screen.
        assertNull(nextScreen());

        SignupPasswordActivity password = Robolectric.buildActivity(SignupPasswordActivity.class).setup().get();
        click(password, R.id.txtSignup);
        assertEquals(app.getString(R.string.password_error), alert(password));
    }

    @Test
    public void socialSignupCreatesTheAccountAndRoutesLikeLogIn() throws Exception {
        launch();
        Intent social = new Intent(app, SignupActivity.class).putExtra("IS_SOCIAL", 1)
                .putExtra("NAME", "Social Student").putExtra("EMAIL", "social@example.com")
                .putExtra("SocialId", "fb-42");
        Activity signup = Robolectric.buildActivity(SignupActivity.class, social).setup().get();
        // The prefilled email field cannot take focus, so it cannot be edited.
        assertFalse(signup.findViewById(R.id.etEmail).isFocusable());
        type(signup, R.id.etPhoneNumber, "9123456780");

        click(signup, R.id.imgnext);

        // With IS_SOCIAL set to 1, submitting goes straight home.
        assertTrue(nextScreen() instanceof HomeActivity);
        assertNotNull(server.userIdOf("social@example.com"));
        assertEquals("social@example.com", user().getEmail());
    }

    @Test
    public void backGoesToLoginOrToTutorialWhenNotFromLogin() throws Exception {
        // From 1 leads back to login; here 0 leads to the tutorial.
        Intent fromLogin = new Intent(app, SignupActivity.class).putExtra("From", 1);
        Robolectric.buildActivity(SignupActivity.class, fromLogin).setup().get().onBackPressed();
        assertTrue(nextScreen() instanceof LoginActivity);

        Intent fromTutorial = new Intent(app, SignupActivity.class).putExtra("From", 0);
        Robolectric.buildActivity(SignupActivity.class, fromTutorial).setup().get().onBackPressed();
        assertTrue(nextScreen() instanceof TutorialActivity);
    }
}
