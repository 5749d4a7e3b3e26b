/*
 * Tests the participation history screen that is opened from the personal center. Rows load from
 * the backend into a ListView whose adapter is wrapped together with a load-more footer. Clicks on
 * rows or their buttons start product, web or buy-again screens, which are checked through
 * Robolectric's record of started intents. buyWholeIssues adds history by placing coin orders
 * through RequestTool so paging can be tested. The last test stops the backend to reach the retry
 * view.
 */
package com.tortemex.duobao.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.Fragment.PersonalCenterAccountTest;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.RequestTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DuobaoNoteActivityTest extends AppTestCase {

    /** Number of rows the list's own adapter holds (without the load-more footer). */
    static int rows(ListView list) {
        // Unwrapping the HeaderViewListAdapter leaves the footer out of the count.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * The logged-in user buys, with coins through the app's own order request, every share of n
     * issues of product 1002 (5 shares each), from its open issue 1002003 on.
     */
    static void buyWholeIssues(int n) {
        // i runs from 3 to 2+n, so n=11 orders issues 1002003 through 1002013, each for all 5
        // shares.
        for (int i = 3; i < 3 + n; i++) {
            String[] answer = new String[1];
            // Errors are stored as well, so the wait always ends. %03d pads i to three digits, so
            // 3 becomes 003.
            RequestTool.PostOrder(r -> answer[0] = r, e -> answer[0] = e.toString(),
                    "[{\"pId\":\"1002\",\"issueId\":\"1002" + String.format("%03d", i) + "\",\"buyNum\":5}]", "2", "test");
            waitUntil(() -> answer[0] != null);
            // Each order must be answered with type "3". The whole answer is the failure message.
            assertTrue(answer[0], answer[0].contains("\"type\":\"3\""));
        }
    }

    private static DuobaoNoteActivity open() {
        PersonalCenterAccountTest.openPersonalCenter().findViewById(R.id.duobaonote).performClick();
        return startNext(DuobaoNoteActivity.class);
    }

    /** The product page that the app asked for last, as the bundle it passes. */
    private static Bundle nextProduct() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next later
        // start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen's extras come as a Bundle under "param".
        return next.getBundleExtra("param");
    }

    /** The row at the position once it is laid out. */
    private static View row(ListView list, int position) {
        // setSelection only asks for a scroll and layout follows later. Waiting until the position
        // is visible makes sure the child exists.
        list.setSelection(position);
        waitUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        // Child indexes count from the first visible row. For example, position 4 with first
        // visible 2 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void theUsersParticipationsShowAndARowOpensItsIssue() {
        logIn("10001");
        DuobaoNoteActivity notes = open();
        ListView list = (ListView) notes.findViewById(R.id.duobaonotelistview);
        waitUntil(() -> rows(list) == 7);
        View first = row(list, 0);
        assertEquals("京东E卡 50元", text(first, R.id.goodsName));

        // Clicking row 0 opens its issue, 1002002 of product 1002.
        list.performItemClick(first, 0, 0);
        Bundle product = nextProduct();
        assertEquals("1002", product.getString("pId"));
        assertEquals("1002002", product.getString("IssueId"));
    }

    @Test
    public void rowsOfOpenAndDrawnIssuesShowNumbersAndBuyAgain() {
        logIn("10001");
        ListView list = (ListView) open().findViewById(R.id.duobaonotelistview);
        waitUntil(() -> rows(list) == 7);
        View open = row(list, 1);
        assertEquals("期号：1005002", text(open, R.id.goodsnum));
        open.findViewById(R.id.viewdetail).performClick();
        WebViewActivity web = startNext(WebViewActivity.class);
        assertEquals("夺宝号码", text(web, R.id.title));
        // The URL is the client_duobaoNums string filled with the user id and the row's issue id.
        assertEquals(web.getString(R.string.client_duobaoNums, "10001", "1005002"), web.getIntent().getStringExtra("url"));
        open.findViewById(R.id.additional).performClick();
        // additional on an open issue leads to that product's detail.
        assertEquals("1005", nextProduct().getString("pId"));

        View drawn = row(list, 4);
        assertEquals("期号：1001002", text(drawn, R.id.goodsnum));
        assertEquals("一元梦想家", text(drawn, R.id.getuserName));
        drawn.findViewById(R.id.buyanotheronce).performClick();
        // buyanotheronce on a drawn issue leads to the product again, 1001.
        assertEquals("1001", nextProduct().getString("pId"));
    }

    @Test
    public void moreParticipationsLoadPageByPageUpToTheCount() {
        logIn("10003");
        buyWholeIssues(11);
        DuobaoNoteActivity notes = open();
        ListView list = (ListView) notes.findViewById(R.id.duobaonotelistview);
        // The first load stops at 10 rows. One onLoadMore brings the list to the 17 the account
        // then has.
        waitUntil(() -> rows(list) == 10);
        notes.onLoadMore();
        waitUntil(() -> rows(list) == 17);
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndAUserWithoutParticipationsSeesTheEmptyView() throws Exception {
        logIn();
        // Stopping the backend before opening makes the first load fail.
        backend.stop();
        DuobaoNoteActivity notes = open();
        View retry = notes.findViewById(R.id.networkfail);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        startBackend();
        retry.performClick();
        // After the backend restarts, retry reloads the list. This user has no participations, so
        // the empty view shows and retry hides.
        waitUntil(() -> notes.findViewById(R.id.duobaoempty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
