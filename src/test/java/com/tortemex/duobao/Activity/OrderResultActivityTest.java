/*
 * Tests the order result screen in its four layouts, chosen by the type extra "1" to "4". result()
 * starts it with the extras the confirm screen supplies. tapAndExpect presses one button, takes
 * the screen it started and checks that the result screen closed. The back test counts canclepay
 * broadcasts, one from the arrow and one from the key.
 */
package com.tortemex.duobao.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderResultActivityTest extends AppTestCase {

    /** Starts the result screen with the extras ConfirmOrderActivity puts in. */
    private static OrderResultActivity result(String type) {
        // Only type varies between calls. The other extras are fixed sample data that the
        // assertions read back.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderResultActivity.class)
                .putExtra("type", type).putExtra("title", "京东E卡 50元").putExtra("orderId", "202401010000000001")
                .putExtra("buytime", "2024-01-01 10:00:00").putExtra("buynum", "2").putExtra("issueId", "1002003");
        return Robolectric.buildActivity(OrderResultActivity.class, it).setup().get();
    }

    private static void tapAndExpect(String type, int button, Class<? extends Activity> next) {
        OrderResultActivity result = result(type);
        result.findViewById(button).performClick();
        // startNext is given the class the pressed button must lead to.
        startNext(next);
        assertTrue(result.isFinishing());
    }

    @Test
    public void eachLayoutShowsTheOrderAndItsButtonsLeadOn() {
        OrderResultActivity paid = result("1");
        assertEquals("京东E卡 50元", text(paid, R.id.goodsName));
        assertEquals("2", text(paid, R.id.duobaonum));
        assertEquals("夺宝时间：2024-01-01 10:00:00", text(paid, R.id.buytime));
        assertEquals("订单号：202401010000000001", text(paid, R.id.ordernum));
        // Type "1" shows the order details and an add-address button.
        tapAndExpect("1", R.id.addaddress, ReceiptAddressActivity.class);

        // Types "2" and "3" share the main-screen and history buttons.
        assertEquals("订单号：202401010000000001", text(result("2"), R.id.ordernum));
        tapAndExpect("2", R.id.duobaoatonce, MainActivity.class);
        tapAndExpect("2", R.id.viewduobaonote, DuobaoNoteActivity.class);

        // Type "3" shows the issue id from the extras.
        assertEquals("商品期号：1002003", text(result("3"), R.id.issueNum));
        tapAndExpect("3", R.id.duobaoatonce, MainActivity.class);
        tapAndExpect("3", R.id.viewduobaonote, DuobaoNoteActivity.class);

        // Type "4" offers another product, which leads to the main screen.
        tapAndExpect("4", R.id.gotootherproduct, MainActivity.class);
    }

    @Test
    public void backKeyAndArrowTellTheOrderScreensTheUserLeft() {
        OrderResultActivity byArrow = result("2");
        byArrow.findViewById(R.id.back).performClick();
        assertTrue(byArrow.isFinishing());
        OrderResultActivity byKey = result("4");
        byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(byKey.isFinishing());
        // The arrow and the key each send one canclepay broadcast, two in all.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "canclepay".equals(i.getAction())).count());
    }
}
