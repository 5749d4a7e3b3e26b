/*
 * Covers the personal center tab: signing in from its button, signing out and the rows that then
 * lead to LoginActivity, the user data fetched again when the tab is selected, and the about and
 * FAQ rows. openPersonalCenter starts the app from StartActivity and returns the tab's root view;
 * other test classes use it too. Sign-ins go through LoginActivity's WeChat button and
 * WXEntryActivity, as a user's would.
 */
package com.tortemex.duobao.Fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.tortemex.duobao.Activity.AboutActivity;
import com.tortemex.duobao.Activity.DuobaoNoteActivity;
import com.tortemex.duobao.Activity.LoginActivity;
import com.tortemex.duobao.Activity.MainActivity;
import com.tortemex.duobao.Activity.StartActivity;
import com.tortemex.duobao.Activity.WebViewActivity;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.Imageloader.RecyclingBitmapDrawable;
import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterAccountTest extends AppTestCase {

    /**
     * Starts the app as the launcher does and taps the personal center tab once the pages are laid
     * out. Returns the tab's view (its activity is the MainActivity).
     */
    public static View openPersonalCenter() {
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        // Waiting on the login button makes sure the pages exist before the tab is tapped and the
        // fragments are searched.
        waitUntil(() -> main.findViewById(R.id.btn_login) != null);
        main.findViewById(R.id.personallayout).performClick();
        // The fragment is found by type among those the manager holds, so its pager position does
        // not matter. An AssertionError follows when none is there.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment) return f.getView();
        }
        throw new AssertionError("no personal center");
    }

    static boolean shown(View center, int id) {
        return center.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Signs in on a LoginActivity that the app started, with the WeChat stand-in. */
    private static void logInThroughStartedLogin(View center) {
        LoginActivity login = startNext(LoginActivity.class);
        login.findViewById(R.id.btn_weixin_login).performClick();
        startNext(WXEntryActivity.class);
        // The wait needs both the login activity finishing and the center showing its signed-in
        // layout.
        waitUntil(() -> login.isFinishing() && shown(center, R.id.userLoginLayout));
        // ShadowToast keeps the text of the latest toast, so this reads the toast shown by the
        // sign-in.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFromTheButtonShowsNameBalanceAndHeadImage() {
        View center = openPersonalCenter();
        center.findViewById(R.id.btn_login).performClick();
        logInThroughStartedLogin(center);

        // A new sign-in gets a name starting with this prefix and a zero balance. The head image
        // arrives later, hence the wait on the drawable's type.
        assertTrue(text(center, R.id.userName).startsWith("微信用户"));
        assertEquals("0", text(center, R.id.duobaobinum));
        assertEquals(View.GONE, center.findViewById(R.id.btn_login).getVisibility());
        RecyclingImageView head = (RecyclingImageView) center.findViewById(R.id.login_icon);
        waitUntil(() -> head.getDrawable() instanceof RecyclingBitmapDrawable);
    }

    @Test
    public void logoutShowsTheLoginButtonAndTheRowsThenLeadThroughLogin() {
        View center = openPersonalCenter();
        center.findViewById(R.id.btn_login).performClick();
        logInThroughStartedLogin(center);
        String name = text(center, R.id.userName);

        center.findViewById(R.id.loginout).performClick();
        assertTrue(shown(center, R.id.btn_login));
        assertEquals(View.GONE, center.findViewById(R.id.userLoginLayout).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.loginout).getVisibility());
        // While signed out, each of these rows starts LoginActivity instead of its own screen.
        // getNextStartedActivity also removes the intent, so each check sees only its own row's
        // start.
        for (int row : new int[] {R.id.recharge, R.id.addresslayout, R.id.winningrecorder}) {
            center.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
        // The note row also leads through login. Signing in again gives back the same user name,
        // and the next tap then opens DuobaoNoteActivity.
        center.findViewById(R.id.duobaonote).performClick();
        logInThroughStartedLogin(center);
        assertEquals(name, text(center, R.id.userName));
        center.findViewById(R.id.duobaonote).performClick();
        startNext(DuobaoNoteActivity.class);
    }

    @Test
    public void selectingTheTabRefreshesTheUserFromTheServer() {
        logIn("10001");
        DictionaryUtils prefs = DictionaryUtils.getInstance();
        // The locally stored user info is changed to a balance of 7. Seeing 30 proves the tab
        // replaced it with the server's value.
        prefs.putString(DictionaryUtils.UserInfo,
                prefs.getString(DictionaryUtils.UserInfo).replace("\"u_balance\":\"30\"", "\"u_balance\":\"7\""));
        View center = openPersonalCenter();
        waitUntil(() -> text(center, R.id.duobaobinum).equals("30"));
    }

    @Test
    public void aboutShowsTheVersionAndQuestionsOpenTheProblemPage() {
        View center = openPersonalCenter();
        center.findViewById(R.id.about).performClick();
        // The version label is checked as exact text, so this assertion depends on the app's
        // version name.
        assertEquals("版本号：1.0.0", text(startNext(AboutActivity.class), R.id.version));

        center.findViewById(R.id.normalquestion).performClick();
        WebViewActivity web = startNext(WebViewActivity.class);
        assertEquals("常见问题", text(web, R.id.title));
        // Only the URL handed to the WebView is checked here; it is not fetched.
        assertEquals(web.getString(R.string.client_problem),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
