/*
 * Tests of setting a new password with a mailed code, for the email passed in the intent. One test
 * captures standard output while a code is requested, reads the six-digit code from the mail text
 * and submits it. The other test checks each refusal: a missing code, a short password, unequal
 * passwords and a wrong code.
 */
package com.tortemex.duobao.Activity;

import android.content.Intent;
import android.widget.EditText;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class SetPasswordActivityTest extends AppTestCase {

    private static SetPasswordActivity submit(String code, String password, String confirm) {
        Intent intent = new Intent(getApplication(), SetPasswordActivity.class)
                .putExtra("email", "test@example.com");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.et_confirmcode)).setText(code);
        ((EditText) set.findViewById(R.id.et_password)).setText(password);
        ((EditText) set.findViewById(R.id.et_confirmpassword)).setText(confirm);
        set.findViewById(R.id.btn_submit).performClick();
        return set;
    }

    @Test
    public void theMailedCodeSetsTheNewPassword() {
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // The mail text arrives on standard output, so it is captured in a buffer while the code
        // is requested.
        System.setOut(new PrintStream(mail, true));
        try {
            ForgetPasswordActivityTest.askForCode("test@example.com");
            waitUntil(() -> mail.toString().contains("验证码"));
        } finally {
            // Restoring the stream in finally keeps later tests printing normally even if the wait
            // fails.
            System.setOut(out);
        }
        // The code is the six digits that follow the mail's code label.
        Matcher code = Pattern.compile("验证码是 (\\d{6})").matcher(mail.toString());
        assertTrue(code.find());
        SetPasswordActivity set = submit(code.group(1), "654321", "654321");
        waitUntil(set::isFinishing);
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAMissingOrWrongCodeAndBadPasswords() {
        // Field errors are shown in the screen's error text, not as toasts. A short password is
        // the one case reported by toast.
        SetPasswordActivity set = submit("", "654321", "654321");
        assertEquals("请输入正确的验证码", text(set, R.id.erroMessage));
        submit("123456", "65432", "65432");
        assertEquals("密码长度应为6~22个字符", ShadowToast.getTextOfLatestToast());
        set = submit("123456", "654321", "654320");
        assertEquals("两次填写的密码不一致", text(set, R.id.erroMessage));
        set = submit("000000", "654321", "654321");
        // A well-formed but wrong code is refused by the server, and the screen stays open.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(set.isFinishing());
    }
}
