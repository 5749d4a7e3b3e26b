/*
 * Checks images from download to disk cache and out again. The home tab's first product image is
 * fetched from the backend and stored in the folder named by StaticConfig under the md5 of its
 * URL. The personal center's clear row then empties that folder. The size shown by that row must
 * equal the folder's size as formatted by StaticMethod, so the test waits until the folder stops
 * growing before opening the personal tab.
 */
package com.tortemex.duobao.Imageloader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortemex.duobao.Activity.MainActivity;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.FileUtils;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticConfig;
import com.tortemex.duobao.util.StaticMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static com.tortemex.duobao.Fragment.GoodsFragmentTest.firstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ImageLoaderTest extends AppTestCase {

    private static Fragment tab(MainActivity main, int position) {
        // Looks the page fragment up by pager position and waits until its view is inflated.
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getAdapter()).getItem(position);
        waitUntil(() -> tab.getView() != null);
        return tab;
    }

    @Test
    public void rowImagesComeFromTheServerAndStayOnDiskUntilThePersonalCenterClearsThem() throws Exception {
        // Images shown by earlier tests stay in the shared memory cache: drop them so this one loads.
        Field memory = ImageCache.class.getDeclaredField("mMemoryCache");
        memory.setAccessible(true);
        ((LruCache<?, ?>) memory.get(ImageCache.getInstance())).evictAll();

        View home = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0).getView();
        ListView list = home.findViewById(R.id.mainlistview);
        ViewGroup banner = home.findViewById(R.id.vp);
        // Both the first product image and the first banner image must be set before any file is
        // checked.
        waitUntil(() -> firstRow(list) != null && banner.getChildCount() > 0
                && ((RecyclingImageView) firstRow(list).findViewById(R.id.goodsImage)).getDrawable() != null
                && ((RecyclingImageView) banner.getChildAt(0)).getDrawable() != null);
        RecyclingImageView image = firstRow(list).findViewById(R.id.goodsImage);
        assertTrue(image.getDrawable() instanceof RecyclingBitmapDrawable);
        assertTrue(image.FilePath, image.FilePath.endsWith("/img/product/1001.png"));
        File folder = new File(StaticConfig.DUOBAOPICSTORAGE);
        // The cache file is named after the md5 of the image URL, with ".0" appended.
        assertTrue(new File(folder, RequestTool.md5(image.FilePath) + ".0").isFile());

        // Loads still running (the banner's) may add to the folder: wait until its size holds for 10 steps.
        long[] size = {-1, 0}; // the folder's size, and for how many steps it has held
        waitUntil(() -> {
            long now = FileUtils.getFileSize(folder);
            // A size that differs from the previous step resets the count to 0. For example, sizes
            // 4096, 4096, 8192 give counts 0, 1, 0; the first step compares against -1, so it
            // never counts.
            size[1] = now == size[0] ? size[1] + 1 : 0;
            size[0] = now;
            return size[1] >= 10;
        });

        // A new MainActivity is built after the size has settled, and its personal tab must show
        // exactly that size.
        Fragment personal = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
        assertNotEquals("0B", text(personal.getView(), R.id.cleartextnum));
        assertEquals(StaticMethod.FormetFileSize(size[0]), text(personal.getView(), R.id.cleartextnum));
        personal.getView().findViewById(R.id.clearlayout).performClick();
        waitUntil(() -> "清理缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0B", text(personal.getView(), R.id.cleartextnum));
        // Clearing removes the folder itself, not just its files, and the label drops to "0B".
        assertFalse(folder.exists());
    }
}
