/*
 * The start: runs the app in its host, Robolectric (no device or simulator here), from
 * StartActivity as a user opens it from the launcher, with the backend stand-in from stubs/.
 * It lets a person see the screen: a PNG of the window and the texts on it.
 */
package com.tortemex.duobao.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.duobao.R;
import com.tortemex.duobao.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the Run test through JUnit outside a test task and prints each failure's trace to stderr,
 * so the process exits 0 only when the whole start succeeded.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw() render real pixels into the bitmap rather than leaving it
     * empty.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            // Frames wait for the clock, which runs only below: the home tab's buyer tip animates
            // without end.
            ShadowChoreographer.setPaused(true);
            // The backend listens on the port of the app's configured base URL so the app's own
            // requests reach it; getPort() gives -1 when the URL names no port.
            int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.s_base_url)).getPort();
            BackendServer backend = null;
            try {
                backend = BackendServer.start(port);
            } catch (UncheckedIOException e) {
                if (!(e.getCause() instanceof BindException)) {
                    throw e;
                }
                System.out.println("backend already running on port " + port);
            }
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Starting the launcher activity only records the activity it opens, because
            // Robolectric does not start it; that recorded intent is read next and built by hand.
            Robolectric.buildActivity(activityClass(launch), launch).setup();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Three seconds in 100 ms steps: idleFor advances the paused clock so posted work and
            // frames run, and the real sleep gives background threads such as network calls and
            // image loads time to post back.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The screen.file system property must be set; with it missing, FileOutputStream gets
            // null and throws.
            try (OutputStream out = new FileOutputStream(System.getProperty("screen.file"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + main.getClass().getSimpleName() + " written to " + System.getProperty("screen.file"));
            printTexts(root);
            // Stopped only when this run started it.
            if (backend != null) {
                backend.stop();
            }
        }

        private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
            // The intent must name an explicit component; its class name is loaded and checked to
            // be an Activity.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }

        private static void printTexts(View view) {
            // A view with no visible part on screen is skipped together with all its children, so
            // texts in hidden subtrees are not printed.
            if (!view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
