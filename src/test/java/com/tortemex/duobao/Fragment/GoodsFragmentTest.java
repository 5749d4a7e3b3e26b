/*
 * Drives MainActivity's home tab against the test backend. It covers the product list and the
 * rotating buyer tip, banner pages that open a product or a web page, pull-to-refresh, and the
 * failure view shown offline or when the backend is down. openHome stores the activity, the
 * fragment and its list in fields that every test reads, so it must run first in each test.
 * shownPage and firstRow are public static so other test classes can reuse them.
 */
package com.tortemex.duobao.Fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortemex.duobao.Activity.MainActivity;
import com.tortemex.duobao.Activity.ProductDetailActivity;
import com.tortemex.duobao.Activity.WebViewActivity;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.BannerData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsFragmentTest extends AppTestCase {
    private MainActivity main;
    private GoodsFragment goods;
    private ListView list;

    /** Opens the main screen, whose first tab is the home tab. */
    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        // The fragment's view exists only after the pager has attached it, hence the wait before
        // its list is looked up.
        goods = (GoodsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitUntil(() -> goods.getView() != null);
        list = goods.getView().findViewById(R.id.mainlistview);
    }

    /** Checks the title of the WebViewActivity started last and returns the page it loads, which the stand-in serves. */
    public static String shownPage(String title) throws IOException {
        WebViewActivity web = startNext(WebViewActivity.class);
        assertEquals(title, text(web, R.id.title));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // Opening a connection proves the backend serves the loaded page. The URL is the failure
        // message, so a wrong address shows in the report.
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        return url;
    }

    /** The home list's first product row once it is laid out (below the banner and the tip), else null. */
    public static View firstRow(ListView list) {
        // With the list at the top, child 2 comes after the banner and the tip. The goodsName
        // check rejects a child that is not yet a product row, which lets waitUntil poll this.
        View row = list.getChildAt(2);
        return row != null && row.findViewById(R.id.goodsName) != null ? row : null;
    }

    private static View bannerPage(ViewPager pages, String redirectType) {
        // Banner pages carry their BannerData as a tag. Pages with another or no tag are skipped,
        // and null is returned while no page of the wanted redirect type exists yet.
        for (int i = 0; i < pages.getChildCount(); i++) {
            Object data = pages.getChildAt(i).getTag();
            if (data instanceof BannerData && ((BannerData) data).getRedirectType().equals(redirectType)) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void homeTabListsHotProductsUnderTheRotatingBuyerTip() {
        openHome();
        View tip = goods.getView();
        waitUntil(() -> firstRow(list) != null && !text(tip, R.id.userName).isEmpty());
        // Two leading rows (banner and tip) plus the five seeded products give 7.
        assertEquals(2 + 5, list.getCount());
        View row = firstRow(list);
        assertEquals("小米手环8 NFC版", text(row, R.id.goodsName));
        // The row shows 4 of 10 shares bought, and the progress bar mirrors that as progress 4 out
        // of max 10.
        assertEquals("4", text(row, R.id.duobaobinum));
        assertEquals("总需10人次", text(row, R.id.totalnum));
        ProgressBar progress = row.findViewById(R.id.progressbar);
        assertEquals(10, progress.getMax());
        assertEquals(4, progress.getProgress());

        // The latest buyer bought at the stand-in's start: "一" minute, or "五" if the hour turned since (tens of the
        // minute-of-hour difference, as GoodsFragment counts them).
        assertEquals("夺宝小王子", text(tip, R.id.userName));
        assertTrue(text(tip, R.id.buytime).matches(GoodsFragment.getMinute(new Date()) == 0 ? "[一五]分钟前参与" : "一分钟前参与"));
        assertEquals("京东E卡 50元", text(tip, R.id.maincontent));
        // The tip moves to the next buyer on its own as waitUntil advances the clock, while the
        // product it names stays the same.
        waitUntil(() -> text(tip, R.id.userName).equals("幸运星"));
        assertEquals("京东E卡 50元", text(tip, R.id.maincontent));
    }

    @Test
    public void bannerPagesOpenTheirProductOrTheirPage() throws IOException {
        openHome();
        ViewPager pages = goods.getView().findViewById(R.id.vp);
        // Both pages must exist before the first click, because the second click looks its page up
        // again by type.
        waitUntil(() -> bannerPage(pages, "1") != null && bannerPage(pages, "2") != null);

        bannerPage(pages, "1").performClick();
        ProductDetailActivity detail = startNext(ProductDetailActivity.class);
        // Redirect type "1" opens ProductDetailActivity with the product id in the "param" bundle.
        // Type "2" opens a WebViewActivity that loads the banner's activity URL.
        assertEquals("1004", detail.getIntent().getBundleExtra("param").getString("pId"));

        bannerPage(pages, "2").performClick();
        assertEquals(((BannerData) bannerPage(pages, "2").getTag()).getActivityUrl(), shownPage("活动详情"));
    }

    @Test
    public void pullToRefreshReplacesTheList() {
        openHome();
        waitUntil(() -> firstRow(list) != null);
        // Buying 2 more shares of the first product raises its count from 4 to 6 on the server. A
        // "6" in the first row therefore proves the list was reloaded, and the count of 7 shows
        // rows were replaced, not appended.
        LastestAnnounceFragmentTest.buy("1001", "1001003", 2);
        SwipeRefreshLayout swipe = goods.getView().findViewById(R.id.swipe_container);
        // The spinner is set by hand before onRefresh, as a pull would set it. The wait then needs
        // the fragment to turn it off.
        swipe.setRefreshing(true);
        goods.onRefresh();
        waitUntil(() -> !swipe.isRefreshing() && text(firstRow(list), R.id.duobaobinum).equals("6"));
        assertEquals(2 + 5, list.getCount());
    }

    @Test
    public void offlineShowsTheFailureViewAndATapOnceOnlineLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that the same object can be put back to bring the
        // device online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openHome();
        View fail = goods.getView().findViewById(R.id.networkfail);
        // With no active network, the failure view is checked without waiting on any server
        // answer.
        assertEquals(View.VISIBLE, fail.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        fail.performClick();
        waitUntil(() -> fail.getVisibility() == View.GONE && firstRow(list) != null);
        assertEquals("小米手环8 NFC版", text(firstRow(list), R.id.goodsName));
    }

    @Test
    public void aFailedLoadOffersARetryAndAFailedRefreshKeepsTheList() throws Exception {
        // With the backend stopped, the request fails and shows the failure view. startBackend
        // then opens a fresh backend on the same port and also resets DictionaryUtils' cached
        // fields, as at the start of a test.
        backend.stop();
        openHome();
        View fail = goods.getView().findViewById(R.id.networkfail);
        waitUntil(() -> fail.getVisibility() == View.VISIBLE);
        startBackend();
        fail.performClick();
        waitUntil(() -> fail.getVisibility() == View.GONE && firstRow(list) != null);

        backend.stop();
        SwipeRefreshLayout swipe = goods.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        goods.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        // A refresh that fails after a successful load leaves the failure view hidden and the 7
        // rows in place.
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(2 + 5, list.getCount());
    }

    @Test
    public void questionIconOpensTheFaqPage() throws IOException {
        openHome();
        goods.getView().findViewById(R.id.normalquestion).performClick();
        // The question icon opens the URL held in the client_problem string resource.
        assertEquals(main.getString(R.string.client_problem), shownPage("常见问题"));
    }
}
