// Stand-in for Firebase's FirebaseMessagingService (Google's push service can't be reached here).
// Nothing calls it by itself; the host calls onNewToken / onMessageReceived on a subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
