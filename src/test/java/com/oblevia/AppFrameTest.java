/*
 * Drives the signed-in app and checks the side drawer, the bottom tabs, the coloured alert bar and
 * the crash handler. Each test starts from the fixture's logIn or payAndLogIn. Small helpers turn
 * a click into one of three results: the in-app screen it opens (open), the intent it hands to
 * another app (handOff), or the screen that replaces the current one (tab). Free and paid accounts
 * differ in which drawer entries show and where they lead.
 */
package com.oblevia;

import static host.AppHost.nextScreen;
import static host.AppHost.runFor;
import static host.AppHost.settle;
import static host.AppHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.oblevia.activities.AskDrActivity;
import com.oblevia.activities.DownloadedVideosActivity;
import com.oblevia.activities.FAQsActivity;
import com.oblevia.activities.HomeActivity;
import com.oblevia.activities.LockContentActivity;
import com.oblevia.activities.MyAccountActivity;
import com.oblevia.activities.PackageDetailActivity;
import com.oblevia.activities.PracticeActivity;
import com.oblevia.activities.SubjectDetailActivity;
import com.oblevia.activities.TermsActivity;
import com.oblevia.activities.UpdatesActivity;
import com.oblevia.crashHandlers.CrashReportHandler;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AppFrameTest extends AppFixture {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks first and only then takes the next screen, so the click must start an activity inside
     * the app; if none starts, the callers' instanceof checks fail.
     */
    private static Activity open(Activity screen, int id) throws Exception {
        click(screen, id);
        return nextScreen();
    }

    /**
     * Used for entries that leave the app: Robolectric's getNextStartedActivity removes and
     * returns the oldest recorded intent, so each call must follow its own click.
     */
    private Intent handOff(Activity screen, int id) {
        click(screen, id);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The assertion pins the rule that switching tabs finishes the current screen instead of
     * stacking the new one above it; settle lets the selection listener run first.
     */
    private static Activity tab(Activity screen, int item) throws Exception {
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(item);
        settle();
        assertTrue(screen.isFinishing());
        return nextScreen();
    }

    private static int barColor(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The alert bar is taken to be the last child of the content frame, and its background
        // must be a plain ColorDrawable or the cast below throws.
        View bar = content.getChildAt(content.getChildCount() - 1);
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    @Test
    public void freeUserDrawerShowsTheUserAndFacultyAndNoDownloads() throws Exception {
        Activity home = logIn();

        assertTrue(home instanceof HomeActivity);
        assertEquals("Demo Student", text(home, R.id.txtUserName));
        assertEquals(EMAIL, text(home, R.id.txtEmail));
        assertEquals("Ask Dr Iyer", text(home, R.id.txtAskDrMali));
        assertEquals("support@example.com", text(home, R.id.txtSuppportEmail));
        assertEquals("App version: 17", text(home, R.id.txtAppVersion));
        // A free user gets no downloads entry; paidUserGetsDownloadsAndAskDr checks the paid case.
        assertEquals(View.GONE, home.findViewById(R.id.txtMyDownload).getVisibility());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        Activity home = logIn();

        // For a free user this entry leads to the lock screen instead of AskDrActivity.
        assertTrue(open(home, R.id.txtAskDrMali) instanceof LockContentActivity);
        Activity account = open(home, R.id.txtMyAccount);
        assertTrue(account instanceof MyAccountActivity);
        assertTrue(texts(account).contains("Demo Student\n" + EMAIL));
        assertTrue(open(home, R.id.txtFAQs) instanceof FAQsActivity);
        Activity about = open(home, R.id.txtAbout);
        assertTrue(about instanceof PackageDetailActivity);
        String content = text(about, R.id.txtContent);
        // Only the first and last lines of the newline-joined package text are pinned.
        assertTrue(content, content.startsWith("Full question bank with explanations\n"));
        assertTrue(content, content.endsWith("\nUnlock every question and video for one year."));
        assertTrue(open(home, R.id.txtTerms) instanceof TermsActivity);
    }

    @Test
    public void shareRateAndMailHandOffToOtherApps() throws Exception {
        Activity home = logIn();

        Intent share = handOff(home, R.id.txtShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser, so the ACTION_SEND payload sits inside EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I am preparing with this study app. Join me: https://example.com/app",
                send.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = handOff(home, R.id.txtRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.oblevia", rate.getDataString());

        // The displayed support address is itself the link; it opens a mail chooser with a fixed
        // recipient and subject.
        Intent mail = handOff(home, R.id.txtSuppportEmail);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"mentors@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Question about the course", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void paidUserGetsDownloadsAndAskDr() throws Exception {
        Activity home = payAndLogIn();

        assertEquals(View.VISIBLE, home.findViewById(R.id.txtMyDownload).getVisibility());
        assertTrue(open(home, R.id.txtMyDownload) instanceof DownloadedVideosActivity);
        assertTrue(open(home, R.id.txtAskDrMali) instanceof AskDrActivity);
    }

    @Test
    public void bottomTabsReplaceTheScreen() throws Exception {
        Activity screen = tab(logIn(), R.id.navigation_practice);
        assertTrue(screen instanceof PracticeActivity);
        screen = tab(screen, R.id.navigation_learn);
        assertTrue(screen instanceof SubjectDetailActivity);
        // Only the learn tab is checked for FROM_MENU; 0 is the default when the extra is missing.
        assertEquals(1, screen.getIntent().getIntExtra("FROM_MENU", 0));
        screen = tab(screen, R.id.navigation_updates);
        assertTrue(screen instanceof UpdatesActivity);
        assertTrue(tab(screen, R.id.navigation_home) instanceof HomeActivity);
    }

    @Test
    public void alertsShowTheirTextAndColourThenGo() throws Exception {
        BaseActivity home = (BaseActivity) logIn();

        // Each alert replaces the previous one, so text and bar colour are checked straight after
        // each call.
        home.showSuccessAlert("Saved");
        assertEquals("Saved", alert(home));
        assertEquals(home.getColor(R.color.snack_success), barColor(home));
        home.showInfoAlert("Heads up");
        assertEquals("Heads up", alert(home));
        assertEquals(home.getColor(R.color.snack_info), barColor(home));
        home.showErrorAlert("Failed");
        assertEquals("Failed", alert(home));
        assertEquals(home.getColor(R.color.snack_error), barColor(home));
        home.showNetworkFailAlert();
        assertEquals("No internet connection", alert(home));
        assertEquals(home.getColor(R.color.snack_error), barColor(home));

        // Three seconds of simulated time are enough for the last alert to be dismissed.
        runFor(Duration.ofSeconds(3));
        assertNull(alert(home));
    }

    @Test
    public void crashHandlerWritesTheReportAndPassesItOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // A capturing handler is installed before login, so the crash handler set up there has a
        // previous handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        try {
            logIn();
            // Waits up to 100 rounds of 20 ms, about two seconds, for the crash handler to become
            // the default.
            for (int i = 0; i < 100 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler); i++)
                Thread.sleep(20);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashReportHandler);

            IllegalStateException crash = new IllegalStateException("boom");
            handler.uncaughtException(Thread.currentThread(), crash);

            String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_report.txt").toPath()));
            assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
            // The same throwable reaches the previous handler exactly once, after the report was
            // written.
            assertEquals(1, passedOn.size());
            assertSame(crash, passedOn.get(0));
        } finally {
            // Restores the JVM-wide handler so neither handler leaks into later tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
