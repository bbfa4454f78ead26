/*
 * Runs as a foreground service that follows offline video downloads through VdoDownloadManager
 * events, keeping one ongoing progress notification up to date and posting a separate completion
 * notification at the end. Each event re-queries the manager for pending and downloading items.
 * The result sets totalVideoDownloadSize, which picks either a single-video progress bar or a
 * "Downloading N videos" summary, and stops the service when nothing is left. On completion the
 * video's database row is marked with state 2 and its duration is sent to the web service. On
 * failure the row and the media's files are removed.
 */
package com.oblevia.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblevia.R;
import com.oblevia.activities.DownloadedVideosActivity;
import com.oblevia.database.DBHelper;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.SuccessResponse;
import com.oblevia.models.Video;
import com.oblevia.receiver.NotificationDismissedReceiver;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;
import com.vdocipher.aegis.offline.DownloadStatus;
import com.vdocipher.aegis.offline.VdoDownloadManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDownloadService extends Service implements VdoDownloadManager.EventListener {
    /**
     * Logged-in user's data read from shared preferences; when it is null, userId stays 0.
     * sendDownloadDuration also reads the app id and remember token from it.
     */
    private SignUpResponse.SignUpData data;
    private int userId = 0;
    private String TAG = VideoDownloadService.class.getSimpleName();
    private DBHelper dbHelper;
    /**
     * Number of downloads pending or downloading, as found by the last query; 0 and 1 both count
     * as single-download mode in every branch below.
     */
    private int totalVideoDownloadSize = 0;
    private NotificationCompat.Builder notificatioBuilder;
    private VdoDownloadManager vdoDownloadManager;
    private String CHANNEL_ID = "com.oblevia";
    private NotificationManager mNotificationManager;
    /**
     * Id of the ongoing foreground notification; the completion notification uses 10003 instead,
     * so stopForeground(true) removing this one leaves the completion notice visible.
     */
    private int NOTIFICATION_ID = 514;

    @Override
    public void onCreate() {
        super.onCreate();
        // User data and the database helper are loaded before any event handler can look up rows
        // by userId.
        dbHelper = DBHelper.getInstance(getApplicationContext());
        data = SharedPreferenceUtil.
                getUserData(getApplicationContext(), SharedPreferenceUtil.KEY_USER_DATA);
        if (data != null)
            userId = data.getUserId();

        // The builder must exist before startForeground builds the first notification from it.
        createNotification();
        // The download manager and this listener are set up only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maybeCreateManager();
            vdoDownloadManager.addEventListener(this);
        }

        startForeground(NOTIFICATION_ID, notificatioBuilder.build());

        // The id "test" makes an empty first result leave the service running instead of stopping
        // it; a non-empty result sets the count and draws the notification.
        getVideoCountFromVdoManager("test");
        // Listens for the broadcast that updateCompleteNotification(DownloadStatus) sends, so the
        // completion notification is posted from mMessageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("ophthalmology-event"));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        // Detaching the listener stops the shared manager from calling back into this destroyed
        // service.
        if (vdoDownloadManager != null) {
            vdoDownloadManager.removeEventListener(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Fetches the shared manager instance once and reuses it afterwards.
     */
    private void maybeCreateManager() {
        if (vdoDownloadManager == null) {
            vdoDownloadManager = VdoDownloadManager.getInstance(this);
        }
    }

    /**
     * A newly queued download changes the count, so the query refreshes the summary text.
     */
    @Override
    public void onQueued(String mediaId, DownloadStatus downloadStatus) {
        getVideoCountFromVdoManager(mediaId);
    }

    @Override
    public void onChanged(String mediaId, DownloadStatus downloadStatus) {
        getVideoCountFromVdoManager(mediaId);
    }

    @Override
    public void onCompleted(String mediaId, DownloadStatus downloadStatus) {
        Log.e(TAG, totalVideoDownloadSize + " onCompleted");
        // State 2 marks the row as downloaded; checking it first keeps the duration report to one
        // per row even if onCompleted repeats.
        Video linkVideo = dbHelper.getDownloadedVideoId(downloadStatus.mediaInfo.mediaId, userId);
        if (linkVideo != null) {
            if (linkVideo.isDownloading != 2) {
                dbHelper.updateVideoDownload(linkVideo.getHashcode(), 2, userId);
                sendDownloadDuration(downloadStatus);
            }
        }

        // The count is from before this completion, so 0 or 1 means this was the last download.
        // Otherwise, for example, 3 drops to 2, the notification reads "Downloading 2 videos", and
        // the re-query then replaces 2 with the manager's real count.
        if (totalVideoDownloadSize == 1 || totalVideoDownloadSize == 0) {
            updateCompleteNotification(downloadStatus);
        } else {
            totalVideoDownloadSize--;
            updateNotification(downloadStatus);
            getVideoCountFromVdoManager(mediaId);
        }
    }

    @Override
    public void onFailed(String mediaId, DownloadStatus downloadStatus) {
        // The row and files are cleared first, then the same last-download test as in onCompleted
        // decides whether to stop.
        deleteOrFaildVideo(mediaId);
        if (totalVideoDownloadSize == 1 || totalVideoDownloadSize == 0) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                stopForgroundService();
            }
        } else {
            totalVideoDownloadSize--;
            updateNotification(downloadStatus);
            getVideoCountFromVdoManager(mediaId);
        }
    }

    @Override
    public void onDeleted(String mediaId) {
        getVideoCountFromVdoManager(mediaId);
        // This uses the count as it stood before the query just started, which may not include
        // the deleted video; only a count of 0 stops here, and the query stops the service when
        // nothing is left pending.
        if (totalVideoDownloadSize == 0) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                stopForgroundService();
            }
        }
    }

    /**
     * Removes this user's row for the media and the directory offlineVdos/<mediaId> under the
     * app's external files directory.
     */
    private void deleteOrFaildVideo(String mediaId) {
        dbHelper.deleteDownloadedVideo(mediaId, userId);
        String dir = getExternalFilesDir(null).getPath() + File.separator + "offlineVdos" + File.separator + mediaId;
        File file = new File(dir);
        if (file.exists()) {
            deleteRecursive(file);
        }
    }

    /**
     * Depth-first removal: child.delete() succeeds at once for files, but a non-empty directory is
     * first emptied by the recursive call, and the final delete then removes the emptied directory
     * itself.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }


    /**
     * Reuses the channel if it already exists on Android O and later, otherwise creates it with
     * its sound off, then builds the ongoing builder shared by updateNotification.
     */
    private void createNotification() {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = null;
            if (mNotificationManager != null)
                notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, "Download Video", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Ongoing with auto-cancel off, so the progress notification is not removed by a tap.
        notificatioBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("Download in Progress");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificatioBuilder.setColor(getResources().getColor(R.color.primary_orange));
            notificatioBuilder.setSmallIcon(R.mipmap.ic_launcher_notif);
        } else {
            notificatioBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
    }

    /**
     * Redraws the shared builder under NOTIFICATION_ID, creating it again if it is missing.
     */
    private void updateNotification(DownloadStatus downloadStatus) {
        if (notificatioBuilder == null)
            createNotification();
        Video linkVideo;
        String videoname;
        if (totalVideoDownloadSize == 1 || totalVideoDownloadSize == 0) {
            // The display name is the trimmed name from the database row when it is non-empty,
            // otherwise the title reported by the SDK.
            linkVideo = dbHelper.getDownloadedVideoId(downloadStatus.mediaInfo.mediaId, userId);
            if (linkVideo != null && !TextUtils.isEmpty(linkVideo.getVideoname()))
                videoname = linkVideo.getVideoname().trim();
            else
                videoname = downloadStatus.mediaInfo.title;

            // A determinate bar out of 100; for example downloadPercent 42 shows the bar 42% full.
            notificatioBuilder
                    .setProgress(100, downloadStatus.downloadPercent, false)
                    .setContentTitle(videoname)
                    .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                    .setContentText("Downloading video");
        } else {
            // With a count of 3 the text reads "Downloading 3 videos"; setProgress(0, 0, false)
            // hides the bar, since no single percentage applies.
            String title = "Downloading " + totalVideoDownloadSize + " videos";
            notificatioBuilder
                    .setProgress(0, 0, false)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                    .setContentText(title);
        }
        mNotificationManager.notify(NOTIFICATION_ID, notificatioBuilder.build());
    }

    /**
     * Posts the completion notification using the "title" extra of the local broadcast.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCompleteNotification(context, intent.getStringExtra("title"));
        }
    };

    /**
     * Resolves the display name the same way as updateNotification, broadcasts it, then stops the
     * service, which also removes the progress notification.
     */
    private void updateCompleteNotification(DownloadStatus downloadStatus) {
        String videoname;
        Video linkVideo = dbHelper.getDownloadedVideoId(downloadStatus.mediaInfo.mediaId, userId);
        if (linkVideo != null && !TextUtils.isEmpty(linkVideo.getVideoname()))
            videoname = linkVideo.getVideoname().trim();
        else
            videoname = downloadStatus.mediaInfo.title;

        Intent intent = new Intent("ophthalmology-event");
        intent.putExtra("title", videoname);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        stopForgroundService();
    }

    /**
     * Uses its own builder and the fixed id 10003, so a later completion replaces an earlier
     * completion notice. Tapping it opens DownloadedVideosActivity in a new, cleared task.
     */
    private void updateCompleteNotification(Context context, String videoname) {
        NotificationChannel notificationChannel = null;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager != null)
                notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, "Download Video", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("Download in Progress");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(context.getResources().getColor(R.color.primary_orange));
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notif);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        PendingIntent resultPendingIntent = null;
        // Request code from 0 to 99; for example Math.random() returning 0.537 gives 53.
        int requestCode = (int) (Math.random() * 100.0);
        Intent resultIntent = new Intent(context, DownloadedVideosActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultPendingIntent = PendingIntent.getActivity(context, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setOngoing(false) and setAutoCancel(true) override the builder's defaults, so the user
        // can swipe the notice away and a tap removes it.
        notificationBuilder
                .setProgress(0, 0, false)
                .setContentTitle(videoname)
                .setContentText("Video download completed")
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
        notificationManager.notify(10003, notificationBuilder.build());
    }

    /**
     * The notification id serves as the request code, so repeated calls return the same broadcast
     * PendingIntent to NotificationDismissedReceiver.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("EXTRA_NOTIFICATION_ID_DELETED", notificationId);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, 0);
        return pendingIntent;
    }

    /**
     * Sends nothing when the network is unavailable, and there is no retry. It uses the row found
     * for this media and user.
     */
    private void sendDownloadDuration(DownloadStatus downloadStatus) {
        Video linkVideo = dbHelper.getDownloadedVideoId(downloadStatus.mediaInfo.mediaId, userId);
        if (Utility.isNetworkAvailable(this)) {
            WebServiceCaller.ApiInterface apiService =
                    WebServiceCaller.getClient();

            // toSeconds truncates; for example 95,400 ms is sent as 95.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(downloadStatus.mediaInfo.duration);
            Log.e("Second", seconds + "");
            Call<SuccessResponse> request = apiService.sendDownloadDuration(data.getAppId(), userId,
                    data.getRememberToken(), linkVideo.getVideoId(), seconds, linkVideo.getIsFree());
            request.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        SuccessResponse data = response.body();
                        int msg = data.getStatus();
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    // Failures are only printed, and only when the call was not cancelled.
                    if (!call.isCanceled())
                        t.printStackTrace();
                }
            });
        }
    }

    /**
     * Asynchronous. The callback replaces the count with the number of matching downloads and
     * redraws the notification for each entry, stopping at the one whose mediaId matches id. With
     * [A, B, C] and id B, A then B are drawn. If none matches, C, the last one, is drawn last.
     * Because the summary branch ignores the entry, the order matters only when one download
     * remains.
     */
    public void getVideoCountFromVdoManager(final String id) {
        VdoDownloadManager.Query q = new VdoDownloadManager.Query();
        // downloads still waiting or in progress
        q.setFilterByStatus(VdoDownloadManager.STATUS_PENDING, VdoDownloadManager.STATUS_DOWNLOADING);
        vdoDownloadManager.query(q, downloads -> {
            if (downloads.isEmpty()) {
                // An empty result stops the service unless id is "test" (ignoring case), the value
                // onCreate passes.
                if (!id.equalsIgnoreCase("test")) {
                    if (mNotificationManager != null)
                        mNotificationManager.cancel(NOTIFICATION_ID);
                    stopForgroundService();
                }
            } else {
                totalVideoDownloadSize = downloads.size();
                for (DownloadStatus downloadStatus : downloads) {
                    if (downloadStatus.mediaInfo.mediaId.equalsIgnoreCase(id)) {
                        updateNotification(downloadStatus);
                        break;
                    } else {
                        updateNotification(downloadStatus);
                    }
                }
            }
        });
    }


    /**
     * stopForeground(true) removes the NOTIFICATION_ID notification, and stopSelf then ends the
     * service, which leads to onDestroy.
     */
    private void stopForgroundService() {
        stopForeground(true);
        stopSelf();
    }
}
