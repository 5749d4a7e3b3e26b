/*
 * Tests the product detail screen's buy and share actions against the backend. openDetail waits
 * until the buy button has a tag, which stays null until the detail has loaded. started() reports
 * whether an activity start is pending, and the tests use it to wait for asynchronous launches.
 * One test follows a coin purchase from the count dialog through the order form, confirm and
 * result screens and back to the detail, checking coins, button and records. The others cover
 * count limits, the logged-out and drawn-issue buttons, and sharing recorded in WXAPIFactory.SENT.
 */
package com.tortemex.duobao.Activity;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.Fragment.PersonalCenterAccountTest;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.PartRecorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailActivityTest extends AppTestCase {

    /** Opens a product's detail as the app does (ActivityHelper) and waits for its status card. */
    static ProductDetailActivity openDetail(String pId, String issueId) {
        ProductDetailActivity detail = openProductDetail(pId, issueId);
        // openProductDetail alone returns before this point, and the share test relies on that.
        waitUntil(() -> detail.findViewById(R.id.nowIndiana).getTag() != null);
        return detail;
    }

    static boolean started() {
        // peek leaves the intent in place, so a later startNext can still take it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void buyingFromDetailPaysFromCoinsAndShowsTheResult() {
        logIn("10001");
        View personal = PersonalCenterAccountTest.openPersonalCenter();
        // User 10001 starts with 30 coins.
        waitUntil(() -> text(personal, R.id.duobaobinum).equals("30"));
        ProductDetailActivity detail = openDetail("1003", null);
        ListView records = detail.findViewById(R.id.productlistview);
        waitUntil(() -> ProductDetailBrowsingTest.records(records) == 2);
        assertEquals("立即夺宝", text(detail, R.id.nowIndiana));
        detail.findViewById(R.id.nowIndiana).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        // Two plus presses from the dialog's starting 1 make 3.
        click(count, R.id.btn_addnum);
        click(count, R.id.btn_addnum);
        click(count, R.id.btn_duobao);
        // btn_duobao closes the dialog and opens the order form.
        assertFalse(count.isShowing());

        PostOrderActivity post = startNext(PostOrderActivity.class);
        // The issue has 5 shares left once its info arrives.
        waitUntil(() -> text(post, R.id.goodslasthave).equals("5"));
        assertEquals("罗技 M330 静音无线鼠标", text(post, R.id.goodsName));
        assertEquals("3金币", text(post, R.id.numofduobaobi));
        post.findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);

        ConfirmOrderActivity confirm = startNext(ConfirmOrderActivity.class);
        assertEquals("3人次", text(confirm, R.id.addtimes));
        assertEquals("3", text(confirm, R.id.duobaobinum));
        // 3 coins pay for 3 shares, so nothing is paid in cash.
        assertEquals("0元", text(confirm, R.id.realpaynum));
        assertEquals("罗技 M330 静音无线鼠标", text(confirm, R.id.goodsName));
        confirm.findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);

        OrderResultActivity result = startNext(OrderResultActivity.class);
        assertEquals("3", text(result, R.id.duobaonum));
        assertTrue(result.findViewById(R.id.viewduobaonote).isShown());
        // 30 minus 3 leaves 27 coins in the personal center.
        waitUntil(() -> text(personal, R.id.duobaobinum).equals("27"));
        // The tag turns to "2" and the button shows the same text that the next test sees for a
        // user already in the issue.
        waitUntil(() -> "2".equals(detail.findViewById(R.id.nowIndiana).getTag()));
        assertEquals("追加", text(detail, R.id.nowIndiana));
        // The paid purchase heads the records, which are loaded again from the first page.
        waitUntil(() -> ProductDetailBrowsingTest.records(records) == 3);
        assertEquals("夺宝小王子", ((PartRecorder) records.getAdapter().getItem(3)).getNickName());
        // Finishing the purchase closes the confirm screen and the order form.
        assertTrue(confirm.isFinishing());
        assertTrue(post.isFinishing());
    }

    @Test
    public void countDialogsKeepTheCountBetweenOneAndWhatIsLeft() {
        logIn("10003");
        ProductDetailActivity detail = openDetail("1003", null);
        assertEquals("追加", text(detail, R.id.nowIndiana));
        detail.findViewById(R.id.nowIndiana).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        TextView num = count.findViewById(R.id.text_num);
        // Minus from 1 stays at 1.
        click(count, R.id.btn_minus);
        assertEquals("1", num.getText().toString());
        // Six plus presses stop at the 5 shares left.
        for (int k = 0; k < 6; k++) click(count, R.id.btn_addnum);
        assertEquals("5", num.getText().toString());

        // Tapping the number opens an edit dialog that starts from the current count.
        click(count, R.id.text_num);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText field = edit.findViewById(R.id.text_num);
        assertEquals("5", field.getText().toString());
        click(edit, R.id.btn_addnum);
        // The edit dialog's plus is capped at 5 as well.
        assertEquals("5", field.getText().toString());
        field.setText("0");
        click(edit, R.id.btn_duobao);
        // Typed 0 is raised to 1 when committed with btn_duobao.
        assertEquals("1", num.getText().toString());

        click(count, R.id.text_num);
        field = ShadowDialog.getLatestDialog().findViewById(R.id.text_num);
        field.setText("99");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 99 committed with Done is cut to the 5 left.
        assertEquals("5", num.getText().toString());
        click(count, R.id.text_num);
        field = ShadowDialog.getLatestDialog().findViewById(R.id.text_num);
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty entry leaves the earlier count in place. On the order form, an empty field
        // after back becomes 1 instead.
        assertEquals("5", num.getText().toString());
        click(count, R.id.btn_duobao);
        PostOrderActivity post = startNext(PostOrderActivity.class);
        // The dialog's count is carried into the order form.
        assertEquals("5", text(post, R.id.text_num));
    }

    @Test
    public void loggedOutBuyAsksToSignInAndAFullIssueOffersTheNewest() {
        ProductDetailActivity detail = openDetail("1003", null);
        detail.findViewById(R.id.nowIndiana).performClick();
        // Without a login, buying opens the login screen.
        startNext(LoginActivity.class);

        ProductDetailActivity drawn = openDetail("1001", "1001001");
        // A drawn issue offers its product's newest issue instead of a purchase.
        assertEquals("参加最新期", text(drawn, R.id.nowIndiana));
        drawn.findViewById(R.id.nowIndiana).performClick();
        ProductDetailActivity newest = startNext(ProductDetailActivity.class);
        // This detail was not opened through openDetail, so the test waits for its tag here.
        waitUntil(() -> newest.findViewById(R.id.nowIndiana).getTag() != null);
        assertEquals("立即夺宝", text(newest, R.id.nowIndiana));
        // The newest issue of product 1001 is 1001003.
        assertEquals("1001003", text(newest, R.id.issueNum));
    }

    @Test
    public void shareSendsTheProductPageToAChatOrTheTimeline() {
        // Before the detail has answered there is nothing to share.
        openProductDetail("1004", null).findViewById(R.id.sharetofriends).performClick();
        // The same product is opened again, this time waiting until it has loaded.
        ProductDetailActivity detail = openDetail("1004", null);
        // Counting from SENT's size beforehand ignores requests sent earlier.
        int before = WXAPIFactory.SENT.size();
        detail.findViewById(R.id.sharetofriends).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.weixin_share);
        detail.findViewById(R.id.sharetofriends).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.weixincirlcle_share);

        // Exactly two requests are added, one per share button.
        assertEquals(before + 2, WXAPIFactory.SENT.size());
        SendMessageToWX.Req chat = WXAPIFactory.SENT.get(before);
        SendMessageToWX.Req timeline = WXAPIFactory.SENT.get(before + 1);
        // The first button sends to a chat (session scene) and the second to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        // The chat message links to the shareUrl string filled with the product id. The timeline
        // message carries a fixed description built from the product's title.
        assertEquals(detail.getString(R.string.shareUrl, "1004"),
                ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertEquals("最新一期Apple iPhone 15 128GB", timeline.message.description);
    }
}
