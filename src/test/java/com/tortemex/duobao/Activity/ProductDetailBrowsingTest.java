/*
 * Robolectric tests of the product detail screen against a running backend: each test opens the
 * screen the way the app does, waits until its status card is filled or its failure panel shows,
 * and then reads the list's header views and records. Product 1003 has an open issue, 1002 has a
 * full issue and 1001 has drawn issues. The tests check the status card, paging of the purchase
 * records, refresh (including a failed one), the rows that open other pages, and an unknown
 * product.
 */
package com.tortemex.duobao.Activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.Fragment.LastestAnnounceFragmentTest;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.PartRecorder;

import org.junit.Test;

import java.io.IOException;

import static com.tortemex.duobao.Fragment.GoodsFragmentTest.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProductDetailBrowsingTest extends AppTestCase {

    /** Opens product detail as ActivityHelper.GotoProductDetail does, and waits for its answer. */
    private static ProductDetailActivity open(String pId, String issueId) {
        ProductDetailActivity detail = openProductDetail(pId, issueId);
        // Both conditions are needed because an unknown product never fills the status card.
        // Returning as soon as the failure panel shows keeps such tests from waiting forever.
        waitUntil(() -> ((ViewGroup) header(detail, 1).findViewById(R.id.changelayout)).getChildCount() > 0
                || detail.findViewById(R.id.networkfail).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The list's header: 0 the images, 1 the title and status card, 2 the records' heading. */
    private static View header(ProductDetailActivity detail, int index) {
        ListView list = detail.findViewById(R.id.productlistview);
        // Positions 0 to 2 of the adapter are header views. Passing a null convertView asks the
        // adapter for that header's view.
        return list.getAdapter().getView(index, null, list);
    }

    static int records(ListView list) {
        // Unwrapping the HeaderViewListAdapter counts only purchase records, with the three
        // headers and the load-more footer left out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void statusCardFollowsTheIssueStatusWhenSignedOut() throws IOException {
        View open = header(open("1003", null), 1);
        assertEquals("罗技 M330 静音无线鼠标", text(open, R.id.producttitle));
        assertEquals("1003001", text(open, R.id.issueNum));
        assertEquals("总需人次8", text(open, R.id.totalnum));
        assertEquals("5", text(open, R.id.lastnum));
        // Progress is the places taken: 8 in total minus 5 left gives 3.
        assertEquals(3, ((ProgressBar) open.findViewById(R.id.progressbar)).getProgress());

        ProductDetailActivity fullDetail = open("1002", "1002002");
        View full = header(fullDetail, 1);
        assertEquals("1002002", text(full, R.id.issueNum));
        // A full issue's card has no remaining-count view. Its button to join the latest issue
        // belongs to the activity, not the card.
        assertNull(full.findViewById(R.id.lastnum));
        assertEquals("参加最新期", text(fullDetail, R.id.nowIndiana));

        View drawn = header(open("1001", "1001001"), 1);
        assertEquals("1001001", text(drawn, R.id.issueNum));
        assertEquals("夺宝小王子", text(drawn, R.id.userName));
        assertEquals("10001", text(drawn, R.id.userIssueNum));
        assertEquals("3", text(drawn, R.id.userAddtimes));
        assertEquals("幸运号码： 10000001", text(drawn, R.id.luckynum));
        drawn.findViewById(R.id.btn_countdetail).performClick();
        // The count detail page's address is the client_jisuanjieguo string filled with the drawn
        // issue's id.
        assertEquals(fullDetail.getString(R.string.client_jisuanjieguo, "1001001"), shownPage("计算详情"));
    }

    @Test
    public void recordsPageByTenFromTheIssueStartAndRefreshStartsAgain() throws Exception {
        // Eight new purchases plus the three records the backend starts with make 11. The first
        // page of ten therefore leaves one record for load more.
        for (int k = 0; k < 8; k++) {
            LastestAnnounceFragmentTest.buy("1004", "1004001", 1);
        }
        ProductDetailActivity detail = open("1004", null);
        ListView list = detail.findViewById(R.id.productlistview);
        waitUntil(() -> records(list) == 10);
        assertTrue(text(header(detail, 2), R.id.starttime).matches("\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\)"));
        // Position 3 is the first record after the three headers, and records come newest first.
        PartRecorder newest = (PartRecorder) list.getAdapter().getItem(3);
        assertEquals("一元梦想家", newest.getNickName());
        assertEquals("1", newest.getBuyNum());
        // The footer stays while more pages remain. After the last page is loaded it is removed.
        assertEquals(1, list.getFooterViewsCount());

        detail.onLoadMore();
        waitUntil(() -> records(list) == 11);
        // The eleventh record sits at position 3 headers + 10 records. It is the oldest purchase,
        // made by the signed-out seed user.
        assertEquals("夺宝小王子", ((PartRecorder) list.getAdapter().getItem(3 + 10)).getNickName());
        assertEquals(0, list.getFooterViewsCount());

        detail.onRefresh();
        waitUntil(() -> records(list) == 10);

        // A refresh whose request fails stops its spinner, and the next refresh loads again.
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipe_container);
        backend.stop();
        // Setting the spinner on by hand lets the wait below see it being turned off after the
        // failed request.
        swipe.setRefreshing(true);
        detail.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        startBackend();
        detail.onRefresh();
        // The restarted backend holds only its three starting records, so the list shows 3 after a
        // successful refresh.
        waitUntil(() -> records(list) == 3);
    }

    @Test
    public void pastAnnouncementsAndGoodsDetailsOpenFromTheirRows() throws IOException {
        ProductDetailActivity detail = open("1001", null);
        header(detail, 1).findViewById(R.id.pastannouncelayout).performClick();
        PastAnnounceActivity past = startNext(PastAnnounceActivity.class);
        ListView list = past.findViewById(R.id.mainlistview);
        waitUntil(() -> list.getChildCount() >= 2);
        // The count minus the footer gives the past issues, listed newest first.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        assertEquals("1001002", text(list.getChildAt(0), R.id.goodsnum));
        assertEquals("1001001", text(list.getChildAt(1), R.id.goodsnum));

        header(detail, 1).findViewById(R.id.detaillayout).performClick();
        assertEquals(detail.getString(R.string.client_details, "1001"), shownPage("商品详情"));

        // Product 1003 has no drawn issue, so its past announcements page shows the empty message.
        header(open("1003", null), 1).findViewById(R.id.pastannouncelayout).performClick();
        PastAnnounceActivity none = startNext(PastAnnounceActivity.class);
        waitUntil(() -> none.findViewById(R.id.networkfail).getVisibility() == View.VISIBLE);
        assertEquals("该商品还没有往期揭晓", text(none, R.id.duobaonpteemptytext));
    }

    @Test
    public void numbersPageOpensForTheSignedInUsersIssue() throws IOException {
        logIn("10001");
        // A null issue opens the product's newest issue, 1001003. The numbers page is built from
        // the user id and that issue.
        ProductDetailActivity detail = open("1001", null);
        header(detail, 1).findViewById(R.id.productviewall).performClick();
        assertEquals(detail.getString(R.string.client_duobaoNums, "10001", "1001003"), shownPage("夺宝号码"));
    }

    @Test
    public void unknownProductSaysItDoesNotExist() {
        // An id unknown to the backend shows the failure panel with a not-found text instead of a
        // card.
        ProductDetailActivity detail = open("9999", null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.networkfail).getVisibility());
        assertEquals("该夺宝商品不存在", text(detail, R.id.duobaonpteemptytext));
    }
}
