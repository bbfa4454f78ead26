/*
 * Checks the lock screen's two layouts, chosen from the stored expiry flag. An expired user sees
 * the expiry message and a purchase button, while a free user sees three lines and a view-package
 * button. The button opens the package detail and closes the lock screen.
 */
package com.oblevia;

import static host.AppHost.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblevia.activities.LockContentActivity;
import com.oblevia.activities.PackageDetailActivity;
import com.oblevia.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockContentTest extends AppFixture {

    private static LockContentActivity open(int expired) {
        // The flag is stored before the activity is built because the screen reads it while being
        // created.
        SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, expired);
        return Robolectric.buildActivity(LockContentActivity.class).setup().get();
    }

    private static void assertShown(Activity screen, boolean shown, int... ids) {
        // Checks every listed id; shown means VISIBLE and hidden means GONE, not INVISIBLE.
        for (int id : ids)
            assertEquals(shown ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
    }

    @Test
    public void expiredUserIsAskedToPurchase() {
        LockContentActivity screen = open(1);

        assertShown(screen, true, R.id.txtExpireMessage);
        assertShown(screen, false, R.id.txtLineOne, R.id.txtLineTwo, R.id.txtLineThree);
        assertEquals("Purchase", ((TextView) screen.findViewById(R.id.txtViewPackage)).getText().toString());
    }

    @Test
    public void freeUserSeesTheLinesAndViewPackage() {
        LockContentActivity screen = open(0);

        assertShown(screen, false, R.id.txtExpireMessage);
        assertShown(screen, true, R.id.txtLineOne, R.id.txtLineTwo, R.id.txtLineThree);
        assertEquals("View package", ((TextView) screen.findViewById(R.id.txtViewPackage)).getText().toString());
    }

    @Test
    public void buttonOpensThePackageAndLeaves() throws Exception {
        LockContentActivity screen = open(1);

        click(screen, R.id.txtViewPackage);

        assertTrue(nextScreen() instanceof PackageDetailActivity);
        // The lock screen finishes itself after opening the package.
        assertTrue(screen.isFinishing());
    }
}
