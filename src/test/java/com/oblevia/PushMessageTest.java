/*
 * Feeds push messages and token refreshes straight into the messaging service and checks what it
 * posts and stores. receive builds a fresh service, hands it a RemoteMessage with the given data,
 * settles and requires exactly one posted notification. Plain text opens the splash screen. A
 * message with a link opens the web view on that link and marks it as coming from a notification.
 * A message without text posts nothing. A new token is stored locally and sent for the signed-in
 * user, while a stale remember token signs the user out and keeps the token off the server.
 */
package com.oblevia;

import static host.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.SplashActivity;
import com.oblevia.activities.WebViewDetailActivity;
import com.oblevia.fcm.MyFirebaseMessagingService;
import com.oblevia.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class PushMessageTest extends AppFixture {

    private MyFirebaseMessagingService service() {
        // Only create() runs, which is enough to call onMessageReceived and onNewToken directly.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification receive(Map<String, String> data) {
        service().onMessageReceived(new RemoteMessage(data));
        settle();
        assertEquals(1, posted().size());
        return posted().get(0);
    }

    @Test
    public void textMessageIsShownAndOpensTheApp() {
        Notification shown = receive(Map.of("message", "Mock test opens tonight"));

        assertEquals("Mock test opens tonight", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent without
        // sending it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void messageWithLinkOpensThePageInTheWebView() {
        Notification shown = receive(Map.of("message", "New notes", "link", "https://example.com/notes"));

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WebViewDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://example.com/notes", open.getStringExtra("path"));
        assertTrue(open.getBooleanExtra("isComeFromNotification", false));
    }

    @Test
    public void messageWithoutTextShowsNothing() {
        service().onMessageReceived(new RemoteMessage(Map.of("link", "https://example.com/notes")));
        settle();

        assertTrue(posted().isEmpty());
    }

    @Test
    public void newTokenIsStoredAndSentForTheSignedInUser() throws Exception {
        logIn();

        service().onNewToken("token-after-refresh");
        settle();

        assertEquals("token-after-refresh", SharedPreferenceUtil.getString("fcmToken"));
        assertEquals("token-after-refresh", server.pushTokenOf(user().getUserId()));
    }

    @Test
    public void newTokenWithAStaleSessionSignsOut() throws Exception {
        logIn();
        int userId = user().getUserId();
        String stored = SharedPreferenceUtil.getString("user_data");
        // Rewrites only the remember_token value inside the saved JSON to "stale", leaving the
        // user id and the other fields as they were.
        SharedPreferenceUtil.putValue("user_data", stored.replaceAll("\"remember_token\":\"[^\"]*\"",
                "\"remember_token\":\"stale\""));

        service().onNewToken("token-after-refresh");
        settle();

        assertNull(user());
        // The server must not receive the refreshed token once the session is found stale.
        assertNotEquals("token-after-refresh", server.pushTokenOf(userId));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK lets an activity start from outside an activity context, and CLEAR_TASK leaves
        // login alone in that task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
