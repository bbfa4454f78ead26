/*
 * Receives Firebase Cloud Messaging events: it saves and registers new device tokens and turns
 * data messages into system notifications. A new token is always stored in shared preferences. It
 * is sent to the server only when a stored user with a nonzero id exists, and onNewToken must load
 * the data field first because the upload reads the remember token from it. A message carrying a
 * media URL is shown after a background image download through generatePictureStyleNotification.
 * Any other message goes straight to showNotification. A server reply with status 2 clears local
 * data and sends the user to the login screen.
 */
package com.oblevia.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oblevia.R;
import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.SplashActivity;
import com.oblevia.activities.WebViewDetailActivity;
import com.oblevia.database.DBHelper;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.SuccessResponse;
import com.oblevia.retrofit.WebServiceCaller;
import com.oblevia.utils.SharedPreferenceUtil;
import com.oblevia.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Assigned in onNewToken and read by sendRegistrationToServer, which therefore needs it
     * non-null.
     */
    private SignUpResponse.SignUpData data;
    /**
     * Static and incremented after every post, so each notification gets a new id and does not
     * replace the one before it.
     */
    public static int NOTIFICATION_ID = 1;
    NotificationManager notificationManager;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        if (!TextUtils.isEmpty(token))
            SharedPreferenceUtil.putValue("fcmToken", token);

        data = SharedPreferenceUtil.getUserData(this, "user_data");
        if (data != null && data.getUserId() != 0 && !TextUtils.isEmpty(token))
            sendRegistrationToServer(token, data.getUserId());
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Only the data map is read; a message whose data map is empty shows nothing here.
        if (remoteMessage.getData().size() > 0) {
            final String message, photo, webUrl;
            Map<String, String> map = remoteMessage.getData();
            message = map.get("message");
            photo = map.get("mediaUrl");
            webUrl = map.get("link");

            // The task is created and started from the main thread, because this callback does not
            // run on the main thread.
            if (!TextUtils.isEmpty(photo))
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new generatePictureStyleNotification(message, photo, webUrl).execute();
                    }
                });
            else
                showNotification(message, null, webUrl);
        }
    }

    private void showNotification(String message, Bitmap image, String webUrl) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing or blank message returns without posting anything.
        if (message != null && message.trim().length() > 0) {
            Intent intent;
            if (!TextUtils.isEmpty(webUrl)) {
                intent = new Intent(this, WebViewDetailActivity.class);
                intent.putExtra("isComeFromNotification", true);
                intent.putExtra("path", webUrl);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the post time, so each notification keeps its own extras; under
            // FLAG_UPDATE_CURRENT a pending intent with the same code has its extras replaced.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id must match the one created for Android O and later below.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "my_channel_id_01")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("" + message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("" + message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_notif);
            } else {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }

            // BigPictureStyle replaces the BigTextStyle set above, and the message then shows as
            // its summary text.
            if (image != null)
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message));

            // Creating a channel that already exists has no effect, so repeating this on every
            // notification is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", importance);
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            NOTIFICATION_ID++;
        }
    }

    private void sendRegistrationToServer(String token, int userId) {
        if (Utility.isNetworkAvailable(this)) {
            // Sends the fixed value 4, the user id, the device's ANDROID_ID, the new token and the
            // stored remember token.
            Call<SuccessResponse> call = WebServiceCaller.getClient(). updateToken(4, userId,
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), token, data.getRememberToken());
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        // Status 2 ends the session: it clears the database, the preferences and
                        // the Facebook login, then opens the login screen.
                        if (response.body().getStatus() == 2 ) {
                            Utility.showToast(response.body().getMessage(), MyFirebaseMessagingService.this);
                            DBHelper.getInstance(MyFirebaseMessagingService.this).clearAllData();// clear db data
                            SharedPreferenceUtil.clearSession(MyFirebaseMessagingService.this);// clear shared preferences
                            LoginManager.getInstance().logOut(); // clear facebook cache data of current user

                            Intent intent = new Intent(MyFirebaseMessagingService.this, LoginActivity.class);//redirect to login screen
                            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                            // service context; CLEAR_TASK drops the existing back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }

                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Downloads the notification image off the main thread, then posts the notification once the
     * image is loaded or has failed.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl, message, webUrl;

        generatePictureStyleNotification(String message, String imageUrl, String webUrl) {
            this.message = message;
            this.imageUrl = imageUrl;
            this.webUrl = webUrl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; with a null bitmap this posts a text-only notification.
            showNotification(message, bitmap, webUrl);
        }
    }
}
