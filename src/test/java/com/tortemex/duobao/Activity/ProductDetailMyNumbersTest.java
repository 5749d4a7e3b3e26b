/*
 * Signs in as user 10001, opens issues of each status and checks the status card that shows the
 * user's own numbers. One helper waits for the card to appear; another checks the count, up to
 * eight numbers and the view-all link.
 */
package com.tortemex.duobao.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ProductDetailMyNumbersTest extends AppTestCase {

    /** Opens the issue's page as the app does and returns its status card once it is there. */
    private static View card(String pId, String issueId) {
        // The status card is added to changelayout only after the server answers. The helper
        // therefore waits for a child and returns the first one.
        ProductDetailActivity detail = openProductDetail(pId, issueId);
        ListView list = (ListView) detail.findViewById(R.id.productlistview);
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
        ViewGroup cards = (ViewGroup) header.findViewById(R.id.changelayout);
        waitUntil(() -> cards.getChildCount() > 0);
        return cards.getChildAt(0);
    }

    /**
     * Checks that the count is shown, and that the first min(count, 8) number slots are visible
     * and hold consecutive numbers from first. With count 3 and first 10000003, slots one to three
     * must read 10000003, 10000004 and 10000005. The view-all link shows only when the count
     * reaches 8, so it shows for 20 numbers and is gone for 3.
     */
    private static void assertNumbers(View card, int count, int first) {
        assertEquals("" + count, text(card, R.id.textaddnum));
        int[] ids = {R.id.productnum1, R.id.productnum2, R.id.productnum3, R.id.productnum4,
                R.id.productnum5, R.id.productnum6, R.id.productnum7, R.id.productnum8};
        for (int i = 0; i < Math.min(count, 8); i++) {
            assertEquals(View.VISIBLE, card.findViewById(ids[i]).getVisibility());
            assertEquals("" + (first + i), text(card, ids[i]));
        }
        assertEquals(count >= 8 ? View.VISIBLE : View.GONE, card.findViewById(R.id.productviewall).getVisibility());
    }

    @Test
    public void theCardOfEachStatusShowsTheUsersNumbers() {
        logIn("10001");
        View open = card("1004", "1004001");
        assertNotNull(open.findViewById(R.id.progressbar));
        // The open issue's card keeps its progress bar and shows 8 of the user's 20 numbers.
        assertNumbers(open, 20, 10000001);

        View full = card("1002", "1002002");
        assertEquals("期号：1002002", text(full, R.id.issueNum));
        assertNumbers(full, 3, 10000003);

        // On an issue another user won, the card names the winner and the lucky number beside the
        // user's own numbers.
        View lost = card("1001", "1001002");
        assertEquals("一元梦想家", text(lost, R.id.userName));
        assertEquals("幸运号码： 10000001", text(lost, R.id.luckynum));
        assertNumbers(lost, 6, 10000005);

        View won = card("1001", "1001001");
        assertEquals("恭喜您获得“1001001”的奖品", text(won, R.id.windesc));
        assertEquals("您的幸运号码：10000001", text(won, R.id.winnum));
        assertNumbers(won, 3, 10000001);
    }
}
