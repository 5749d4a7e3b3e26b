/*
 * Tests of registration: a new mail address registers and closes the screen, a taken one shows the
 * server's message, the form checks its fields before sending, and the agreement link opens a web
 * page. Each fill-in call builds a fresh screen, types the three fields and presses submit.
 */
package com.tortemex.duobao.Activity;

import android.content.Intent;
import android.widget.EditText;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivtyTest extends AppTestCase {

    private static RegisterActivty fillIn(String nickname, String email, String password) {
        RegisterActivty register = Robolectric.buildActivity(RegisterActivty.class).setup().get();
        ((EditText) register.findViewById(R.id.et_setnickname)).setText(nickname);
        ((EditText) register.findViewById(R.id.et_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        register.findViewById(R.id.btn_submit).performClick();
        return register;
    }

    @Test
    public void registersWithMailAndCloses() {
        RegisterActivty register = fillIn("小明", "xiaoming@example.com", "123456");
        // The screen finishes only after the server confirms the registration.
        waitUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTakenEmailShowsTheServersMessage() {
        RegisterActivty register = fillIn("小明", "test@example.com", "123456");
        waitUntil(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void checksTheFieldsBeforeSending() {
        // The checks run in order: nickname, email and then password length. Each case leaves
        // exactly one field wrong.
        fillIn("", "a@example.com", "123456");
        assertEquals("请输入用户昵称", ShadowToast.getTextOfLatestToast());
        fillIn("小明", "", "123456");
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        fillIn("小明", "a@example.com", "12345");
        assertEquals("密码长度应为6~22个字符", ShadowToast.getTextOfLatestToast());
        // The 5-character and 23-character passwords give the same text, so the toasts are cleared
        // in between to prove the second toast is new.
        ShadowToast.reset();
        fillIn("小明", "a@example.com", "12345678901234567890123");
        assertEquals("密码长度应为6~22个字符", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAgreementLinkOpensItsPage() {
        RegisterActivty register = Robolectric.buildActivity(RegisterActivty.class).setup().get();
        register.findViewById(R.id.serviceagreement).performClick();
        // The link starts WebViewActivity with the agreement URL and a title that contains the
        // agreement's name.
        Intent web = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(register.getString(R.string.client_agreement), web.getStringExtra("url"));
        assertTrue(web.getStringExtra("title").contains("服务协议"));
    }
}
