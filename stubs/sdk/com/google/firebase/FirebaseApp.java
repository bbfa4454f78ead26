// Stand-in for the Firebase core SDK's FirebaseApp (Google's push service can't be reached here).
// It only keeps the application context so the stand-in instance-id can persist its token.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    /** Stand-in only: the context kept by initializeApp, or null before it was called. */
    public static synchronized Context getInitializedContext() {
        return instance == null ? null : instance.applicationContext;
    }
}
