package com.oblevia;

import static host.AppHost.nextScreen;
import static host.AppHost.runFor;
import static host.AppHost.settle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.SplashActivity;
import com.oblevia.database.DBHelper;
import com.oblevia.models.SignUpResponse;
import com.oblevia.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.AppHost;
import stubserver.ApiServer;

/**
 * Each test gets a fresh app and its own web-service stand-in; the helpers drive the app as a
 * person does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    protected static final String EMAIL = "student@example.com";
    protected static final String PASSWORD = "secret1";
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        DBHelper.dbHelper = null;
        app = RuntimeEnvironment.getApplication();
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the app from the launcher and waits out the splash: returns the screen it opens.
     */
    protected Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        runFor(Duration.ofSeconds(4));
        return nextScreen();
    }

    protected Activity logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.txtLogin);
        return nextScreen();
    }

    protected Activity logIn() throws Exception {
        return logIn(EMAIL, PASSWORD);
    }

    /**
     * Makes the seed user a paid one: the server accepts a pending payment, which the splash sends,
     * then the user logs in again.
     */
    protected Activity payAndLogIn() throws Exception {
        logIn();
        server.acceptPayments(true);
        DBHelper.getInstance(app).insertTransaction(1, user().getUserId(), "token", "Demo Student", "Pune",
                "Maharashtra", 1f, "online", 365f, 999f, "", "", 4, "9876543210", "");
        launch();
        return logIn();
    }

    protected SignUpResponse.SignUpData user() {
        return SharedPreferenceUtil.getUserData(app, "user_data");
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /**
     * The text of the newest alert bar on the screen, or null when none shows.
     */
    protected static String alert(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View bar = content.getChildAt(i).findViewById(R.id.snackbar_text);
            if (bar != null)
                return ((TextView) bar).getText().toString();
        }
        return null;
    }
}
