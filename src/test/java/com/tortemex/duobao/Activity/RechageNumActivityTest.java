/*
 * Tests of the recharge amount screen for signed-in users. Each test picks a preset or types an
 * amount, taps recharge, waits for the payment request, answers it through the order helpers, and
 * then checks the page shown next and the balance. Balances add up across recharges of the same
 * user.
 */
package com.tortemex.duobao.Activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.ActivityHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.tortemex.duobao.Activity.ConfirmOrderActivityTest.answerPaid;
import static com.tortemex.duobao.Activity.ConfirmOrderActivityTest.balance;
import static com.tortemex.duobao.Activity.ConfirmOrderActivityTest.payWeChat;
import static com.tortemex.duobao.Activity.ConfirmOrderActivityTest.unpaidAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RechageNumActivityTest extends AppTestCase {

    private static RechageNumActivity openRechargeNum() {
        // A bare Activity built by Robolectric serves as the caller that the navigation helper
        // starts the screen from.
        ActivityHelper.GotoRechargeNum(Robolectric.buildActivity(Activity.class).setup().get());
        return startNext(RechageNumActivity.class);
    }

    /** Taps recharge and waits for the app to hand its PayReq to WeChat. */
    private static void recharge(RechageNumActivity num) {
        num.findViewById(R.id.recharge).performClick();
        waitUntil(ProductDetailActivityTest::started);
    }

    @Test
    public void aPaidRechargeEndsOnTheSuccessPage() throws Exception {
        // User 10001 starts with a balance of 30, so paying 50 leaves 80.
        logIn("10001");
        RechargeActivity records = RechargeActivityTest.openRecharge();
        records.findViewById(R.id.recharge).performClick();
        RechageNumActivity num = startNext(RechageNumActivity.class);
        num.findViewById(R.id.num_50).performClick();
        recharge(num);
        assertEquals("正在向微信发起支付请求...", ShadowToast.getTextOfLatestToast());
        payWeChat();
        waitUntil(ProductDetailActivityTest::started);
        startNext(RechargeSuccessActivity.class);
        // A successful payment finishes both the amount screen and the records screen that opened
        // it.
        assertTrue(num.isFinishing());
        assertTrue(records.isFinishing());
        assertEquals("80", balance());
    }

    @Test
    public void eachPresetAndTheCustomAmountIsWhatGetsPaid() throws Exception {
        logIn("10002");
        int[] ids = {R.id.num_10, R.id.num_20, R.id.num_50, R.id.num_100, R.id.num_200};
        // The expected balances add up for user 10002, who starts at 0: 10, 10+20=30, +50=80,
        // +100=180 and +200=380. A typed 35 then makes 415.
        String[] balances = {"10", "30", "80", "180", "380"};
        for (int k = 0; k < ids.length; k++) {
            RechageNumActivity num = openRechargeNum();
            num.findViewById(ids[k]).performClick();
            recharge(num);
            payWeChat();
            waitUntil(ProductDetailActivityTest::started);
            startNext(RechargeSuccessActivity.class);
            assertEquals(balances[k], balance());
            // Finished, it goes as Android would take it down: its receiver with it.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(num);
        }

        RechageNumActivity num = openRechargeNum();
        EditText other = num.findViewById(R.id.num_other);
        long now = SystemClock.uptimeMillis();
        // A touch reaches the custom amount field before any typing, as a user's tap would.
        other.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // An amount typed and deleted again is no amount.
        other.setText("5");
        other.setText("");
        num.findViewById(R.id.recharge).performClick();
        assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());
        // With no amount chosen, the screen shows a toast and sends no payment request.
        assertFalse(ProductDetailActivityTest.started());
        other.setText("35");
        recharge(num);
        payWeChat();
        waitUntil(ProductDetailActivityTest::started);
        startNext(RechargeSuccessActivity.class);
        assertEquals("415", balance());
    }

    @Test
    public void aPaidAnswerForAnUnpaidOrderEndsOnTheHelpPage() {
        logIn("10002");
        RechageNumActivity num = openRechargeNum();
        // A paid answer for no order of this screen: the server refuses the query and the screen stays.
        answerPaid("");
        recharge(num);
        // An answer for an order that is still unpaid ends on the help page, and the balance stays
        // at 0.
        answerPaid(unpaidAnswer());
        waitUntil(ProductDetailActivityTest::started);
        startNext(RechargeHelpActivity.class);
        assertTrue(num.isFinishing());
        assertEquals("0", balance());
    }
}
