/*
 * Robolectric tests of the order confirmation screen, run against the backend with AppTestCase
 * helpers such as logIn, startNext, waitUntil and text. openConfirm builds the bundle the order
 * form passes and starts the screen. Submitting either pays from coins alone or launches a WeChat
 * pay request. payWeChat completes that request in three steps: it reads the unpaid response the
 * launched WXPayEntryActivity got, posts the server's payment notice, then delivers a paid
 * response. Each test then checks which OrderResultActivity layout opens and what balance() reads
 * back from the backend.
 */
package com.tortemex.duobao.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfirmOrderActivityTest extends AppTestCase {

    /** Opens the confirm screen with the bundle PostOrderActivity builds from checkstatus. */
    static ConfirmOrderActivity openConfirm(int balance, String pId, String issueId, String myBuyNum) {
        Bundle bundle = new Bundle();
        bundle.putInt("balance", balance);
        bundle.putString("title", "商品");
        bundle.putString("pId", pId);
        bundle.putString("myBuyNum", myBuyNum);
        bundle.putString("issueId", issueId);
        // A plain host activity is built only so ActivityHelper has a context to launch from.
        // startNext is given the class the launch must lead to.
        ActivityHelper.GotoConfirmOrderActivity(Robolectric.buildActivity(Activity.class).setup().get(), bundle);
        return startNext(ConfirmOrderActivity.class);
    }

    /**
     * Takes the WeChat stand-in's unpaid answer to the app's last PayReq, then pays that order as a
     * paying user and WeChat's server would: the server's notify, then a paid answer to the app.
     */
    static void payWeChat() throws Exception {
        // The prepayid must come from the unpaid answer first. The server is told of the payment
        // before the app receives its paid answer, which is the order a real payment follows.
        String prepayId = unpaidAnswer();
        notifyPaid(prepayId);
        answerPaid(prepayId);
    }

    /** Runs the stand-in's unpaid answer to the app's last PayReq; gives the order's prepayid. */
    static String unpaidAnswer() {
        WXPayEntryActivity unpaid = startNext(WXPayEntryActivity.class);
        // WXPayEntryActivity finishes itself after any callback, so it must already be finishing
        // here.
        assertTrue(unpaid.isFinishing());
        PayResp resp = new PayResp();
        resp.fromBundle(unpaid.getIntent().getExtras());
        // A non-zero errCode means this first answer is not a payment. Its prepayId names the
        // order the app asked to pay.
        assertTrue(resp.errCode != 0);
        return resp.prepayId;
    }

    /** WeChat's paid answer to the app. */
    static void answerPaid(String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = prepayId;
        Bundle extras = new Bundle();
        // The extras carry errCode 0 and the prepayid. WXPayEntryActivity turns a pay response
        // with ERR_OK into the WXPAYSUCESS broadcast.
        resp.toBundle(extras);
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)).setup();
    }

    /** What WeChat's server calls once the user has paid the order with this prepayid. */
    static void notifyPaid(String prepayId) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.s_base_url);
        // Builds the notify address as the base URL from resources plus wxpay/notify. The prepayid
        // is sent URL-encoded in a form body.
        HttpURLConnection notify = (HttpURLConnection) new URL(base + "wxpay/notify").openConnection();
        notify.setDoOutput(true);
        try (OutputStream out = notify.getOutputStream()) {
            out.write(("prepayid=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The exact body {"code":0} is the only answer accepted.
        assertEquals("{\"code\":0}", new String(notify.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The signed-in user's balance as the backend has it now. */
    static String balance() {
        // The one-element array lets the lambda store the answer. Errors are ignored and leave it
        // null, so waitUntil never sees an answer.
        String[] answer = new String[1];
        RequestTool.getUserData(r -> answer[0] = r, e -> { }, DictionaryUtils.getInstance().getString("uid"), "test");
        waitUntil(() -> answer[0] != null);
        // Reads data.u_balance from the JSON answer as a string, for example "0" or "100".
        return JsonParser.parseString(answer[0]).getAsJsonObject().getAsJsonObject("data").get("u_balance").getAsString();
    }

    @Test
    public void aWeChatPartIsPaidThroughWeChatAndThenShowsTheResult() throws Exception {
        logIn("10003");
        ConfirmOrderActivity confirm = openConfirm(100, "1004", "1004001", "105");
        assertEquals("105", text(confirm, R.id.paynum));
        assertEquals("100", text(confirm, R.id.duobaobinum));
        // 105 shares against 100 coins leaves 5 to pay through WeChat.
        assertEquals("5元", text(confirm, R.id.realpaynum));
        confirm.findViewById(R.id.btn_submit).performClick();
        // The WeChat pay launch happens asynchronously, so the test waits until an activity start
        // is pending.
        waitUntil(ProductDetailActivityTest::started);
        payWeChat();
        // After the paid answer the result screen is also started asynchronously.
        waitUntil(ProductDetailActivityTest::started);

        OrderResultActivity result = startNext(OrderResultActivity.class);
        assertEquals("105", text(result, R.id.duobaonum));
        assertTrue(result.findViewById(R.id.addaddress).isShown());
        assertTrue(confirm.isFinishing());
        // The 100 coins were spent together with the cash part, so the backend balance drops to 0.
        assertEquals("0", balance());
    }

    @Test
    public void payTypeFollowsTheCoinsBoxAndTheBalance() throws Exception {
        logIn();
        ConfirmOrderActivity noCoins = openConfirm(0, "1004", "1004001", "2");
        CheckBox coins = noCoins.findViewById(R.id.checkbox);
        assertFalse(coins.isChecked());
        // With a zero balance the coins box is off and cannot be clicked, so the whole 2 goes to
        // WeChat.
        assertFalse(coins.isClickable());
        assertEquals("2元", text(noCoins, R.id.realpaynum));
        noCoins.findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);
        startNext(WXPayEntryActivity.class);
        // An unpaid answer by itself neither closes the confirm screen nor starts a result screen.
        assertFalse(noCoins.isFinishing());
        assertFalse(ProductDetailActivityTest.started());

        logIn("10003");
        ConfirmOrderActivity confirm = openConfirm(100, "1004", "1004001", "2");
        coins = confirm.findViewById(R.id.checkbox);
        // When the balance covers the count, the coins box starts checked and nothing is left to
        // pay. Clicking it shifts the whole 2 to WeChat.
        assertEquals("0元", text(confirm, R.id.realpaynum));
        coins.performClick();
        assertEquals("2元", text(confirm, R.id.realpaynum));
        confirm.findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);
        payWeChat();
        waitUntil(ProductDetailActivityTest::started);
        startNext(OrderResultActivity.class);
        // Coins were not used, so the balance stays at 100.
        assertEquals("100", balance());
        coins.performClick();
        // Checking coins again brings the cash part back to 0.
        assertEquals("0元", text(confirm, R.id.realpaynum));

        // Coins equal to the count pay it all, as the screen shows.
        logIn("10001");
        // 30 coins for 30 shares: coins pay everything and no WeChat step follows.
        ConfirmOrderActivity exact = openConfirm(30, "1004", "1004001", "30");
        assertEquals("0元", text(exact, R.id.realpaynum));
        exact.findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);
        // A coins-only order opens the result screen with type "2".
        assertEquals("2", startNext(OrderResultActivity.class).getIntent().getStringExtra("type"));
        assertEquals("0", balance());
    }

    @Test
    public void anOrderTheServerRefusesShowsTheFailedResult() {
        logIn("10003");
        openConfirm(100, "1003", "1003001", "6").findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);
        // The server refuses 6 shares of issue 1003001, which has 5 left in PostOrderActivityTest,
        // and the result opens with type "4".
        assertEquals("4", startNext(OrderResultActivity.class).getIntent().getStringExtra("type"));

        logIn("10002");
        openConfirm(10, "1003", "1003001", "2").findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);
        OrderResultActivity failed = startNext(OrderResultActivity.class);
        // This refusal is checked through the failed layout's button rather than the type extra.
        assertTrue(failed.findViewById(R.id.gotootherproduct).isShown());
    }

    @Test
    public void backAsksBeforeLeavingAndLeavingClosesTheOrderScreens() {
        logIn("10003");
        PostOrderActivity post = PostOrderActivityTest.openPostOrder("1004", "1004001", "1");
        post.findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);
        // PostOrderActivity stays open underneath. Leaving the confirm screen must close it too,
        // which the last wait checks.
        ConfirmOrderActivity confirm = startNext(ConfirmOrderActivity.class);

        confirm.findViewById(R.id.back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // This dialog button only dismisses the question and keeps the screen open.
        ask.findViewById(R.id.t_close_back).performClick();
        assertFalse(ask.isShowing());
        assertFalse(confirm.isFinishing());

        // onKeyDown returns true: the back key is consumed and the question is shown instead of
        // leaving.
        assertTrue(confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.t_close_feedback).performClick();
        assertTrue(confirm.isFinishing());
        // The order form closes after the confirm screen does, hence waitUntil.
        waitUntil(post::isFinishing);
    }
}
