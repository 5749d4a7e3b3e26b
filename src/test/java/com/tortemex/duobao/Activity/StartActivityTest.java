/*
 * Checks the launch flow: StartActivity finishes itself and starts MainActivity, whose pager has
 * three pages, and tapping a tab's layout moves the pager to that page and recolors the tab
 * labels.
 */
package com.tortemex.duobao.Activity;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartActivityTest extends AppTestCase {

    @Test
    public void startOpensMainWithThreeTabsAndATapSelectsItsPage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity must already be finishing right after setup. startNext then fails unless
        // the last intent fired names MainActivity.
        assertTrue(start.isFinishing());
        MainActivity main = startNext(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.btn_login) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.activity_main_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Both colors are read from the app's resources, so these assertions follow the color
        // values the app actually uses.
        int red = main.getResources().getColor(R.color.normal_red);
        int gray = main.getResources().getColor(R.color.normal_gray);
        assertEquals(red, ((TextView) main.findViewById(R.id.goodstext)).getCurrentTextColor());

        // Each tap checks two labels: the tapped tab's label turns red and the previously selected
        // one turns gray. For example, after the third tab is tapped, the second label, red a
        // moment before, is gray.
        main.findViewById(R.id.lastestlayout).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(red, ((TextView) main.findViewById(R.id.lastesttext)).getCurrentTextColor());
        assertEquals(gray, ((TextView) main.findViewById(R.id.goodstext)).getCurrentTextColor());

        main.findViewById(R.id.personallayout).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(red, ((TextView) main.findViewById(R.id.personaltext)).getCurrentTextColor());
        assertEquals(gray, ((TextView) main.findViewById(R.id.lastesttext)).getCurrentTextColor());
    }
}
