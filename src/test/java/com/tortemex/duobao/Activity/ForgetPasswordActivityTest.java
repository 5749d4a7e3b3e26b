/*
 * Tests the forgotten-password screen. askForCode types an email and presses next. The tests check
 * that a known address starts SetPasswordActivity with that email, that a malformed one is refused
 * on screen, and that an unknown one brings a toast from the server and starts nothing.
 */
package com.tortemex.duobao.Activity;

import android.view.View;
import android.widget.EditText;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends AppTestCase {

    static ForgetPasswordActivity askForCode(String email) {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.et_mainbox)).setText(email);
        forget.findViewById(R.id.nextStep).performClick();
        return forget;
    }

    @Test
    public void aKnownEmailGetsACodeAndOpensTheNewPasswordScreen() {
        askForCode("test@example.com");
        // The code request is asynchronous, so the test waits for the started intent before taking
        // it.
        waitUntil(() -> shadowOf(getApplication()).peekNextStartedActivity() != null);
        SetPasswordActivity set = startNext(SetPasswordActivity.class);
        assertEquals("test@example.com", set.getIntent().getStringExtra("email"));
    }

    @Test
    public void refusesAMalformedOrUnknownEmail() {
        ForgetPasswordActivity forget = askForCode("test@example");
        // The malformed address is refused at once by the screen itself, with no wait for the
        // server.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.erroMessage).getVisibility());
        assertEquals("请输入正确的邮箱格式", text(forget, R.id.erroMessage));
        askForCode("nobody@example.com");
        waitUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
        // null means the unknown address started no screen.
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
    }
}
