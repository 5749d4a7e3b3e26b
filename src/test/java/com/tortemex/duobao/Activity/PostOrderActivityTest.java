/*
 * Tests how the order form keeps the share count between 1 and the shares left in the issue, and
 * what submit does once the issue has filled. openPostOrder waits for the issue info before
 * returning. startPostOrder does not wait, and the first test uses it to show that plus is
 * uncapped before the info arrives. enter types into the BackAwareEditText and commits either with
 * the Done action or with a back key release.
 */
package com.tortemex.duobao.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.view.BackAwareEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostOrderActivityTest extends AppTestCase {

    /** Opens the order form as the detail's count dialog does and waits for the issue's info. */
    static PostOrderActivity openPostOrder(String pid, String issueId, String buynum) {
        PostOrderActivity post = startPostOrder(pid, issueId, buynum);
        // goodslasthave stays empty until the issue info arrives.
        waitUntil(() -> !text(post, R.id.goodslasthave).isEmpty());
        return post;
    }

    private static PostOrderActivity startPostOrder(String pid, String issueId, String buynum) {
        Bundle bundle = new Bundle();
        bundle.putString("issueId", issueId);
        bundle.putString("buynum", buynum);
        bundle.putString("pid", pid);
        ActivityHelper.GotoPostOrderActivity(Robolectric.buildActivity(Activity.class).setup().get(), bundle);
        return startNext(PostOrderActivity.class);
    }

    private static void enter(PostOrderActivity post, String typed, boolean done) {
        BackAwareEditText field = post.findViewById(R.id.text_num);
        field.setText(typed);
        // The key must be ACTION_UP, because BackAwareEditText reports back only on release.
        if (done) field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        else field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertCount(PostOrderActivity post, String count) {
        assertEquals(count, text(post, R.id.text_num));
        assertEquals(count + "金币", text(post, R.id.numofduobaobi));
    }

    @Test
    public void fieldAndButtonsKeepTheCountBetweenOneAndWhatIsLeft() {
        logIn("10003");
        // Before the issue has answered, plus counts on without its cap.
        PostOrderActivity early = startPostOrder("1003", "1003001", "2");
        early.findViewById(R.id.btn_addnum).performClick();
        assertCount(early, "3");
        PostOrderActivity post = openPostOrder("1003", "1003001", "2");
        // The issue needs 8 in total and has 5 left, so 5 is the cap.
        assertEquals("总需8人次", text(post, R.id.goodstotalnum));
        assertCount(post, "2");
        // Two minus presses from 2 stop at 1, never 0.
        post.findViewById(R.id.btn_minus).performClick();
        post.findViewById(R.id.btn_minus).performClick();
        assertCount(post, "1");
        // Five plus presses from 1 would reach 6, but the cap holds the count at 5.
        for (int k = 0; k < 5; k++) post.findViewById(R.id.btn_addnum).performClick();
        assertCount(post, "5");

        // 0 is raised to 1, 45 is cut to 5, and an empty field becomes 1. The bounds hold whether
        // the edit is committed by Done or by back.
        enter(post, "0", true);
        assertCount(post, "1");
        enter(post, "45", true);
        assertCount(post, "5");
        enter(post, "", false);
        assertCount(post, "1");
        enter(post, "45", false);
        assertCount(post, "5");
        enter(post, "3", true);
        assertCount(post, "3");
    }

    @Test
    public void anIssueFilledMeanwhileShowsTheNewestAndSubmitsToABlankOrder() {
        logIn("10003");
        PostOrderActivity post = openPostOrder("1001", "1001002", "1");
        // The form shows 6 left, the newest issue's count, because 1001002 filled in the meantime.
        assertEquals("6", text(post, R.id.goodslasthave));
        post.findViewById(R.id.btn_submit).performClick();
        waitUntil(ProductDetailActivityTest::started);
        // Submitting to the filled issue leads to BlankOrderActivity, and the form closes.
        startNext(BlankOrderActivity.class);
        assertTrue(post.isFinishing());
    }
}
