/*
 * Checks that a failed sign-in leaves the user on the login screen and logged out. It is tried
 * once with userData the server refuses and once with the backend stopped.
 */
package com.tortemex.duobao.Activity;

import android.content.Intent;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.AccountInfo;
import com.tortemex.duobao.util.StaticConfig;
import com.tortemex.duobao.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void refusedLoginAndNetworkErrorToastAndStay() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // WeChat's data without an authorisation code: the server refuses it.
        login.sendBroadcast(new Intent(StaticConfig.GETWEIINFOSUCCESS).putExtra("userData", "{}"));
        // The refusal arrives asynchronously as a toast.
        waitUntil(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountInfo.isLogin());

        backend.stop();
        // With the backend stopped, the WeChat button starts the WeChat entry screen, which
        // startNext runs. The login that follows cannot reach the server, so the network toast
        // shows.
        login.findViewById(R.id.btn_weixin_login).performClick();
        startNext(WXEntryActivity.class);
        waitUntil(() -> "网络繁忙，请稍后重试~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountInfo.isLogin());
    }
}
