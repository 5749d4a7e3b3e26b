/*
 * Tests of the receipt address screen, opened from the personal center. A new user is blocked by
 * each required field in turn, picks province, city and town in the dialog picker, and saves. A
 * user with a saved address sees it loaded, meets each validation toast, changes the town and
 * updates. Helpers find the picker dialog by its tag and click list rows by their visible name. A
 * reflective check waits until the screen has fetched its town list.
 */
package com.tortemex.duobao.Activity;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.Fragment.PersonalCenterAccountTest;
import com.tortemex.duobao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ReceiptAddressActivityTest extends AppTestCase {

    /** The address screen as the personal center's row opens it. */
    private static ReceiptAddressActivity open() {
        PersonalCenterAccountTest.openPersonalCenter().findViewById(R.id.addresslayout).performClick();
        return startNext(ReceiptAddressActivity.class);
    }

    private static void swipeLeft(View pager) {
        // Builds a left drag at mid height: down 10 px inside the right edge, ten moves 10 ms
        // apart, and up 10 px from the left. With a width of 500 the moves step by 48 px from 490
        // to 10.
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static void type(ReceiptAddressActivity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static void saveExpecting(ReceiptAddressActivity screen, String toast) {
        // Clearing the toasts keeps an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        screen.findViewById(R.id.saveanduse).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static DialogFragment openPicker(ReceiptAddressActivity screen) {
        screen.findViewById(R.id.setaddresslayout).performClick();
        // The picker dialog attaches after the click returns, so the helper waits for the tag
        // before reading the fragment.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("setAddress") != null);
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("setAddress");
    }

    /** Clicks the picker's row that shows the name, once the row is there. */
    private static void pick(DialogFragment picker, String name) {
        // A one-element array lets the lambda keep the row it found for the click after the wait.
        View[] row = new View[1];
        waitUntil(() -> (row[0] = rowOf(picker.getView(), name)) != null);
        row[0].performClick();
    }

    private static View rowOf(View view, String name) {
        // A row matches when a cityname TextView holds exactly the name. The climb then goes up to
        // the ListView's direct child, so a match must sit inside a ListView.
        if (view instanceof TextView && view.getId() == R.id.cityname && ((TextView) view).getText().toString().equals(name)) {
            View row = view;
            while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean townsLoaded(ReceiptAddressActivity screen) {
        try {
            Field towns = ReceiptAddressActivity.class.getDeclaredField("townList");
            towns.setAccessible(true);
            // A non-null townList means the screen has fetched the towns of the saved region. A
            // reflective failure fails the test as an AssertionError.
            return towns.get(screen) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newUserPicksProvinceCityAndTownThenAddsTheAddress() {
        // A user with no saved address gets a toast asking them to set one, and the region label
        // reads "please choose".
        logIn();
        ReceiptAddressActivity screen = open();
        waitUntil(() -> "您还没有设置收货地址，请先设置收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请选择", text(screen, R.id.setaddress));
        type(screen, R.id.et_name, "李四");
        type(screen, R.id.et_phonenum, "13912345678");
        // The region check comes before the street address check: with name and phone filled in,
        // the region is what is reported.
        saveExpecting(screen, "请选择您所在的地区！");
        // Closing the picker with nothing chosen leaves the label to the check.
        openPicker(screen).getView().findViewById(R.id.closedialog).performClick();
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("setAddress") == null);
        assertEquals("请选择", text(screen, R.id.setaddress));
        saveExpecting(screen, "请选择您所在的地区！");

        DialogFragment picker = openPicker(screen);
        pick(picker, "广东省");
        pick(picker, "深圳市");
        // The picker keeps its three pages after a city pick: a swipe past the towns stays on them.
        ViewPager pager = (ViewPager) picker.getView().findViewById(R.id.city_viewpager);
        // Waiting for the layout to settle on the towns page gives the pager its width before the
        // synthetic swipe.
        waitUntil(() -> pager.getCurrentItem() == 2 && !pager.isLayoutRequested());
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        pick(picker, "南山区");
        waitUntil(() -> text(screen, R.id.setaddress).equals("广东省深圳市南山区"));

        // With the region chosen, an empty street address is the next failure.
        saveExpecting(screen, "收货地址不能为空！");
        type(screen, R.id.et_realaddress, "科技园1号");
        saveExpecting(screen, "添加地址成功");

        // Reopening the screen loads the saved address from the server into every field.
        ReceiptAddressActivity again = open();
        waitUntil(() -> !text(again, R.id.et_name).isEmpty());
        assertEquals("李四", text(again, R.id.et_name));
        assertEquals("13912345678", text(again, R.id.et_phonenum));
        assertEquals("科技园1号", text(again, R.id.et_realaddress));
        assertEquals("广东省深圳市南山区", text(again, R.id.setaddress));
    }

    @Test
    public void savedAddressLoadsEachCheckToastsAndAnotherTownUpdatesIt() {
        logIn("10001");
        ReceiptAddressActivity screen = open();
        waitUntil(() -> !text(screen, R.id.et_name).isEmpty());
        assertEquals("王小明", text(screen, R.id.et_name));
        assertEquals("13800138000", text(screen, R.id.et_phonenum));
        assertEquals("科技园南区1栋101", text(screen, R.id.et_realaddress));
        assertEquals("广东省深圳市南山区", text(screen, R.id.setaddress));

        // A single space counts as an empty name.
        type(screen, R.id.et_name, " ");
        saveExpecting(screen, "收货人姓名不能为空！");
        type(screen, R.id.et_name, "王大明");
        type(screen, R.id.et_phonenum, "");
        saveExpecting(screen, "手机号不能为空！");
        // Ten digits are rejected as an invalid phone number; the eleven-digit number after it
        // passes.
        type(screen, R.id.et_phonenum, "1380013800");
        saveExpecting(screen, "手机号不合法！");
        type(screen, R.id.et_phonenum, "13800138001");

        // The screen fetches the saved region's lists after the address; the picker opens on its towns.
        waitUntil(() -> townsLoaded(screen));
        // With a saved region, the picker opens on its towns, so a town can be picked directly.
        pick(openPicker(screen), "福田区");
        waitUntil(() -> text(screen, R.id.setaddress).equals("广东省深圳市福田区"));
        saveExpecting(screen, "更新地址成功");

        ReceiptAddressActivity again = open();
        waitUntil(() -> !text(again, R.id.et_name).isEmpty());
        assertEquals("王大明", text(again, R.id.et_name));
        assertEquals("13800138001", text(again, R.id.et_phonenum));
        assertEquals("广东省深圳市福田区", text(again, R.id.setaddress));

        // Another province from the cached lists: the provinces stay listed, and closing the
        // picker before a town leaves the label to the check.
        waitUntil(() -> townsLoaded(again));
        DialogFragment picker = openPicker(again);
        pick(picker, "浙江省");
        pick(picker, "杭州市");
        // After picking another province and city, the province list is still there, shown by
        // finding Beijing's row.
        assertNotNull(rowOf(picker.getView(), "北京市"));
        picker.getView().findViewById(R.id.closedialog).performClick();
        waitUntil(() -> again.getSupportFragmentManager().findFragmentByTag("setAddress") == null);
        assertEquals("请选择", text(again, R.id.setaddress));
        saveExpecting(again, "请选择您所在的地区！");
    }
}
