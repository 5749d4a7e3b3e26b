/*
 * Tests of the recharge records screen opened from the personal center. They check the balance,
 * the newest record's row and the amount button, and that scrolling to the end loads a second page
 * of records after ten paid orders.
 */
package com.tortemex.duobao.Activity;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.Fragment.PersonalCenterAccountTest;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.RequestTool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RechargeActivityTest extends AppTestCase {

    /** Opens the recharge screen from the personal center, as a signed-in user does. */
    static RechargeActivity openRecharge() {
        PersonalCenterAccountTest.openPersonalCenter().findViewById(R.id.recharge).performClick();
        return startNext(RechargeActivity.class);
    }

    private static ListView records(RechargeActivity recharge) {
        return recharge.findViewById(R.id.chargerecordlistview);
    }

    /** The newest record's row, once the list has laid it out. */
    private static View firstRow(ListView list) {
        // The wait needs a third child holding a textnum view; that child is the newest record's
        // row, which the two row checks read.
        waitUntil(() -> list.getChildCount() > 2 && list.getChildAt(2).findViewById(R.id.textnum) != null);
        return list.getChildAt(2);
    }

    private static int rows(ListView list) {
        // Counts records only, leaving out the list's header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void showsBalanceAndRecordsAndItsButtonPicksAnAmount() {
        logIn("10001");
        RechargeActivity recharge = openRecharge();
        ListView list = records(recharge);
        assertEquals("+50", text(firstRow(list), R.id.textnum));
        assertEquals("微信充值", text(firstRow(list), R.id.textdes));
        assertEquals(1, rows(list));
        assertEquals("30", text(recharge, R.id.countyue));
        recharge.findViewById(R.id.recharge).performClick();
        startNext(RechageNumActivity.class);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        logIn("10001");
        for (int k = 0; k < 10; k++) {
            String[] answer = new String[1];
            // Each pass creates an order of 1 to 10, waits for the server's answer and marks it
            // paid. The prepayid for the payment notice comes from data.payInfo.prepayid in that
            // answer.
            RequestTool.Rechargeorder(r -> answer[0] = r, e -> { }, "" + (k + 1),
                    DictionaryUtils.getInstance().getString("uid"), "test");
            waitUntil(() -> answer[0] != null);
            ConfirmOrderActivityTest.notifyPaid(JsonParser.parseString(answer[0]).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("payInfo").get("prepayid").getAsString());
        }
        RechargeActivity recharge = openRecharge();
        ListView list = records(recharge);
        // The last order made, of 10, is the newest record and is dated today.
        assertEquals("+10", text(firstRow(list), R.id.textnum));
        assertEquals("今天", text(firstRow(list), R.id.textweekdays));
        // Ten new orders plus the user's earlier record make 11, so the first page holds 10.
        assertEquals(10, rows(list));
        // Scrolling to the last adapter position loads the next page, and the footer goes once no
        // more pages remain.
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        waitUntil(() -> rows(list) == 11);
        assertEquals(0, list.getFooterViewsCount());
    }
}
