/*
 * Drives the video download service through the VdoCipher download manager and checks its
 * notifications, database rows, server report and self-stop. signIn logs in and caches the user
 * id, the manager and the notification shadow. queue inserts a download row for the user and
 * records the media id, so dropDownloads can remove it from the manager once the service
 * controller is destroyed. Each test enqueues, sets progress, completes, fails or removes
 * downloads on the manager, then settles so the service has reacted before state is checked.
 */
package com.oblevia;

import static host.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.oblevia.activities.DownloadedVideosActivity;
import com.oblevia.database.DBHelper;
import com.oblevia.models.Video;
import com.oblevia.receiver.NotificationDismissedReceiver;
import com.oblevia.service.VideoDownloadService;
import com.vdocipher.aegis.offline.VdoDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloadTest extends AppFixture {
    /**
     * The ids the tests look up the service's progress and completion notifications by.
     */
    private static final int PROGRESS_ID = 514;
    private static final int COMPLETED_ID = 10003;
    /**
     * Media ids queued by the current test, removed from the manager instance afterwards so later
     * tests start without them.
     */
    private final List<String> mediaIds = new ArrayList<>();
    private VdoDownloadManager downloads;
    private ServiceController<VideoDownloadService> controller;
    private ShadowNotificationManager notifications;
    private int userId;

    @Before
    public void signIn() throws Exception {
        logIn();
        userId = user().getUserId();
        downloads = VdoDownloadManager.getInstance(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void dropDownloads() {
        // Stays null when a test never started the service.
        if (controller != null)
            controller.destroy();
        mediaIds.forEach(downloads::remove);
    }

    private String queue(String mediaId, int videoId, String name) {
        Video video = new Video();
        video.setVideoId(videoId);
        video.setVideoname(name);
        // The media id is stored as the video's hashcode, which ties the row to the manager's
        // download of that id.
        video.setHashcode(mediaId);
        video.setIsFree(1);
        DBHelper.getInstance(app).insertDownloadVideos(video, 0, userId);
        mediaIds.add(mediaId);
        return mediaId;
    }

    private VideoDownloadService startService() {
        // The service is only created; no start command is sent.
        controller = Robolectric.buildService(VideoDownloadService.class).create();
        settle();
        return controller.get();
    }

    private Notification progress() {
        return notifications.getNotification(PROGRESS_ID);
    }

    private static String text(Notification n, String key) {
        // A missing extra gives null rather than failing on toString.
        CharSequence value = n.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void singleDownloadShowsPercentThenCompletesReportsAndStops() throws Exception {
        String id = queue("single-media-1", 77, " Chest X-ray basics ");
        VideoDownloadService service = startService();
        // The 95_500 length given here is expected on the server as 95 after completion, with the
        // part below a thousand dropped, not rounded.
        downloads.enqueue(id, "sdk title", 95_500);
        settle();
        downloads.setProgress(id, 40);
        settle();

        // The title is the row's name with its spaces trimmed, not the "sdk title" passed to the
        // manager.
        assertEquals("Chest X-ray basics", text(progress(), Notification.EXTRA_TITLE));
        assertEquals("Downloading video", text(progress(), Notification.EXTRA_TEXT));
        assertEquals(40, progress().extras.getInt(Notification.EXTRA_PROGRESS));
        // Exactly one row counts as downloading while this download runs.
        assertEquals(1, DBHelper.getInstance(app).getDownloadingVideos(userId).size());

        downloads.complete(id);
        settle();

        assertTrue(DBHelper.getInstance(app).getIsVideoDownloaded(id, userId));
        assertTrue(DBHelper.getInstance(app).getDownloadingVideos(userId).isEmpty());
        assertEquals(Long.valueOf(95), server.downloadDurationOf(userId, 77));
        Notification done = notifications.getNotification(COMPLETED_ID);
        assertEquals("Video download completed", text(done, Notification.EXTRA_TEXT));
        assertEquals("Chest X-ray basics", text(done, Notification.EXTRA_TITLE));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(DownloadedVideosActivity.class.getName(), open.getComponent().getClassName());
        // Completion takes down the progress notification and the service stops itself.
        assertNull(progress());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void twoPendingDownloadsShowTheirCountUntilOneIsLeft() {
        String first = queue("pair-media-1", 81, "First lecture");
        String second = queue("pair-media-2", 82, "Second lecture");
        VideoDownloadService service = startService();
        downloads.enqueue(first, "one", 60_000);
        downloads.enqueue(second, "two", 60_000);
        settle();

        // With two downloads running, the title falls back to the app name and the text gives the
        // count.
        assertEquals("Downloading 2 videos", text(progress(), Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), text(progress(), Notification.EXTRA_TITLE));

        downloads.complete(first);
        settle();

        // Once one download is left, the notification switches to that video's title and the
        // single-video text.
        assertEquals("Second lecture", text(progress(), Notification.EXTRA_TITLE));
        assertEquals("Downloading video", text(progress(), Notification.EXTRA_TEXT));
        assertTrue(DBHelper.getInstance(app).getIsVideoDownloaded(first, userId));
        // No completion notification yet while another download still runs, and the service keeps
        // going.
        assertNull(notifications.getNotification(COMPLETED_ID));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Removing the finished download leaves the second one still owning the notification.
        downloads.remove(first);
        settle();

        assertEquals("Second lecture", text(progress(), Notification.EXTRA_TITLE));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedDownloadLosesItsRowAndFilesAndStopsTheService() throws Exception {
        String id = queue("failed-media-1", 91, "Broken lecture");
        // Files under offlineVdos/<media id> in the external files dir, with a nested folder, so
        // the failure has to clear the whole tree.
        File dir = new File(app.getExternalFilesDir(null), "offlineVdos/" + id);
        Files.createDirectories(new File(dir, "chunks").toPath());
        Files.writeString(new File(dir, "chunks/part1").toPath(), "data");
        Files.writeString(new File(dir, "index").toPath(), "data");
        VideoDownloadService service = startService();
        downloads.enqueue(id, "broken", 60_000);
        downloads.setProgress(id, 10);
        settle();
        assertEquals(10, progress().extras.getInt(Notification.EXTRA_PROGRESS));

        downloads.fail(id);
        settle();

        // Failure deletes the row and the files, leaves no notification behind and stops the
        // service.
        assertEquals(0, DBHelper.getInstance(app).getDownloadedVideoCount(userId));
        assertFalse(dir.exists());
        assertNull(progress());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dismissingTheProgressNotificationCancelsIt() throws Exception {
        String id = queue("dismiss-media-1", 95, "Kept lecture");
        startService();
        downloads.enqueue(id, "kept", 60_000);
        settle();
        // An unrelated notification under id 7 has to survive the dismissal.
        Notification other = new Notification.Builder(app, "com.oblevia").setSmallIcon(R.mipmap.ic_launcher).build();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(7, other);

        // The delete intent targets the dismissal receiver, and sending it acts as the user
        // swiping the notification away.
        Intent dismissed = shadowOf(progress().deleteIntent).getSavedIntent();
        assertEquals(NotificationDismissedReceiver.class.getName(), dismissed.getComponent().getClassName());
        progress().deleteIntent.send();
        settle();

        assertNull(progress());
        assertEquals(other, notifications.getNotification(7));
    }
}
