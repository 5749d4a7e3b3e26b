package com.tortemex.duobao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortemex.duobao.Activity.LoginActivity;
import com.tortemex.duobao.Activity.ProductDetailActivity;
import com.tortemex.duobao.backend.BackendServer;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against a fresh backend stand-in on the port its URLs name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Frames run only as waitUntil moves the clock: the home tab's buyer tip animates
        // without end.
        ShadowChoreographer.setPaused(true);
        for (String name : new String[] {"instance", "sharedPreferences", "editor"}) {
            Field field = DictionaryUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        backend = BackendServer.start(new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.s_base_url)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the app asked for last, which must be of the given class. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens a product's detail as ActivityHelper.GotoProductDetail does. */
    protected static ProductDetailActivity openProductDetail(String pId, String issueId) {
        Bundle param = new Bundle();
        param.putString("pId", pId);
        param.putString("IssueId", issueId);
        ActivityHelper.GotoProductDetail(Robolectric.buildActivity(Activity.class).setup().get(), param);
        return startNext(ProductDetailActivity.class);
    }

    /** Signs in as a user does: LoginActivity's WeChat button, answered by the WeChat stand-in. */
    protected static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_weixin_login).performClick();
        startNext(WXEntryActivity.class);
        waitUntil(login::isFinishing);
    }

    /** Signs in with this device's WeChat account set to the given one (seed users: "10001".."10003"). */
    protected static void logIn(String weChatAccount) {
        RuntimeEnvironment.getApplication().getSharedPreferences("wechat_stand_in", 0).edit()
                .putString("account", weChatAccount).commit();
        logIn();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
