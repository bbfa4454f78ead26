// Stand-in for Firebase's FirebaseInstanceId (Google's push service can't be reached here).
// The token is made once (random) and then always the same; once FirebaseApp has a context it is
// kept in SharedPreferences so it survives restarts, before that in a static field.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String value = getToken();
        return Tasks.forResult(() -> value);
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            Context context = FirebaseApp.getInitializedContext();
            if (context == null) {
                if (token == null) {
                    token = newToken();
                }
                return token;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_TOKEN, null);
            if (stored == null) {
                stored = token != null ? token : newToken();
                prefs.edit().putString(KEY_TOKEN, stored).commit();
            }
            token = stored;
            return stored;
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID();
    }
}
