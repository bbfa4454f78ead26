package com.oblevia.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.oblevia.R;

/**
 * Asks the user to update the app when the server knows a newer version.
 */
public class AppLauncher {

    public AppLauncher(Activity activity) {
    }

    /**
     * When isForce is true (the installed version is below the server's minimum) the dialog offers
     * only "update now" and can't be dismissed; otherwise it also offers "later".
     */
    public void showAppUpdateDialog(Activity activity, boolean isForce, String message,
                                    final AppUpdateClick appUpdateClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(message)
                .setCancelable(!isForce)
                .setPositiveButton(R.string.update_now, (dialog, which) -> appUpdateClick.onClickNow());
        if (!isForce) {
            builder.setNegativeButton(R.string.later, (dialog, which) -> appUpdateClick.onClickLater());
        }
        builder.show();
    }

    public interface AppUpdateClick {
        void onClickNow();

        void onClickLater();
    }
}
