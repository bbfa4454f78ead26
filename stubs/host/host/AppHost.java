// Stand-in for the Android host: Robolectric runs the app here. The start command runs main(),
// which starts the web-service stand-in, launches SplashActivity as Android's launcher does and
// prints each screen that opens until the app settles. The tests drive the app with the same
// helpers.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevia.activities.SplashActivity;
import com.oblevia.retrofit.WebServiceCaller;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print(screen);
        // Up to 10 s of the app's time with no new screen, then it has settled.
        for (int idleSeconds = 0; idleSeconds < 10; idleSeconds++) {
            runFor(Duration.ofSeconds(1));
            Activity next = nextScreen();
            if (next != null) {
                screen = next;
                print(screen);
                idleSeconds = 0;
            }
        }
        server.stop();
    }

    /**
     * Starts the web-service stand-in on a free local port and points the app at it.
     */
    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start(0);
        WebServiceCaller.BASE_URL = server.url();
        // a first call, refused for want of a token, loads the client's classes ahead of the app
        WebServiceCaller.getClient().getSettings(4).execute();
        return server;
    }

    /**
     * Lets the app's main thread run until it has nothing left to do now and no reply of the web
     * service has come in for a while.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 15; ) {
            looper.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = looper.isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * Lets the given time pass on the app's clock, running what falls due on the way.
     */
    public static void runFor(Duration duration) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Opens the last screen the app asked for, as Android would, or returns null when it asked
     * for none of its own.
     */
    public static Activity nextScreen() throws ClassNotFoundException {
        Intent last = null;
        Intent intent;
        // Robolectric hands the started intents back newest first.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (last == null && intent.getComponent() != null)
                last = intent;
        }
        if (last == null)
            return null;
        Class<? extends Activity> screen =
                Class.forName(last.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(screen, last).setup().get();
        settle();
        return opened;
    }

    /**
     * The texts a person sees on the screen: its visible text views and the open dialog's.
     */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));
    }
}
