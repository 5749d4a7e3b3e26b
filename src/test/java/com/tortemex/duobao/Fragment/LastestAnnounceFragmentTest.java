/*
 * Tests the Latest tab, which lists announced issues: their order and fields, the empty text when
 * nothing is announced, and page-by-page loading with a footer while another page may follow. buy
 * places orders through the app's own RequestTool as seed user 10003, and other test classes use
 * it too. openLatest fills the latest and list fields that each test then reads.
 */
package com.tortemex.duobao.Fragment;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tortemex.duobao.Activity.MainActivity;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.view.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LastestAnnounceFragmentTest extends AppTestCase {
    private LastestAnnounceFragment latest;
    private ListView list;

    /** Seed user 10003 buys shares of an issue with coins, through the app's own order request (setup only). */
    public static void buy(String pId, String issueId, int count) {
        // The order is placed as the user stored under "uid". That key is set for this call only
        // and removed once an answer arrives.
        DictionaryUtils.getInstance().putString("uid", "10003");
        // A one-element array lets either callback store its text from inside a lambda. A success
        // text or the error's string both end the wait.
        String[] answer = new String[1];
        RequestTool.PostOrder(response -> answer[0] = response, error -> answer[0] = error.toString(),
                "[{\"pId\":\"" + pId + "\",\"issueId\":\"" + issueId + "\",\"buyNum\":" + count + "}]", "2", "test");
        waitUntil(() -> answer[0] != null);
        DictionaryUtils.getInstance().remove("uid");
        // The answer must contain "type":"3"; when it does not, the whole answer is printed as the
        // failure message.
        assertTrue(answer[0], answer[0].contains("\"type\":\"3\""));
    }

    /** Opens the main screen and taps the Latest tab. */
    private void openLatest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getAdapter();
        latest = (LastestAnnounceFragment) pages.getItem(1);
        // Waiting for the third page's view makes sure the pager has built its pages before the
        // Latest tab is tapped.
        waitUntil(() -> pages.getItem(2).getView() != null);
        main.findViewById(R.id.lastestlayout).performClick();
        list = latest.getView().findViewById(R.id.mainlistview);
    }

    private int rows() {
        // getCount includes footer views, so they are subtracted to count only issue rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void selectingTheTabShowsTheAnnouncedIssuesNewestFirst() {
        openLatest();
        // The seed announces five issues. The second condition waits until at least two rows are
        // laid out, so getChildAt(1) exists.
        waitUntil(() -> rows() == 5 && list.getChildCount() > 1);
        // With only five results there is no further page, so no footer is added.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("京东E卡 50元", text(list.getChildAt(0), R.id.goodsName));
        assertEquals("1002002", text(list.getChildAt(0), R.id.goodsnum));
        assertEquals("小米手环8 NFC版", text(list.getChildAt(1), R.id.goodsName));
        assertEquals("1001002", text(list.getChildAt(1), R.id.goodsnum));
        assertEquals("一元梦想家", text(list.getChildAt(1), R.id.getuserName));
        assertEquals("4", text(list.getChildAt(1), R.id.participate));
        assertEquals("10000001", text(list.getChildAt(1), R.id.luckynum));
    }

    @Test
    public void withNothingAnnouncedItSaysTheDrawsAreOn() throws Exception {
        backend.stop();
        File seed = File.createTempFile("seed", ".json");
        // The seed keeps the app id and key but lists no users, products, banners or regions, so
        // nothing can be announced.
        Files.write(seed.toPath(), ("{\"appId\":\"duobao_android\",\"appKey\":\"d7742bcbec871880\",\"users\":[],"
                + "\"products\":[],\"banners\":[],\"regions\":[]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", seed.getPath());
        try {
            startBackend();
        } finally {
            // The property is cleared in finally so that, even if the start fails, later backends
            // in other tests are not seeded empty.
            System.clearProperty("backend.seed");
        }
        openLatest();
        View empty = latest.getView().findViewById(R.id.networkfail);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("夺宝进行中，去试试手气吧~", text(empty, R.id.duobaonpteemptytext));
    }

    @Test
    public void loadMoreAddsPagesWhileThereIsANextAndRefreshStartsAgain() {
        // Six purchases of 5 shares each, on issues 1002003 to 1002008, leave 11 announced issues:
        // 10 on the first page and 1 on the next.
        for (int issue = 3; issue <= 8; issue++) {
            buy("1002", "100200" + issue, 5);
        }
        openLatest();
        waitUntil(() -> rows() == 10);
        assertEquals(1, list.getFooterViewsCount());
        // Reaching the bottom twice while the next page loads asks for it once.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // The footer goes away once the last page has arrived. The extra half-second of looping
        // would let a duplicate request add rows, so exactly 11 shows that only one request was
        // made.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(11, rows());

        // onRefresh starts again from the first page (10 rows), and onLoadMore called directly
        // fetches the second (11 rows).
        latest.onRefresh();
        waitUntil(() -> rows() == 10);
        latest.onLoadMore();
        waitUntil(() -> rows() == 11);
    }
}
