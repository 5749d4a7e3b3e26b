/*
 * Exercises the winning record screen reached from the personal center: the red point that flags
 * unseen wins, page-by-page loading of the record list, and the empty view for a user with no
 * wins. The class-level hooks set a system property that makes the backend draw a filled issue at
 * once. They clear it afterwards so later test classes get the normal delay.
 */
package com.tortemex.duobao.Activity;

import android.view.View;
import android.widget.ListView;

import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.Fragment.PersonalCenterAccountTest;
import com.tortemex.duobao.R;
import com.tortemex.duobao.util.DictionaryUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WinningRecordActivityTest extends AppTestCase {

    /** The backend stand-in draws a full issue at once here, so that the tests can win. */
    @BeforeClass
    public static void drawAtOnce() {
        System.setProperty("backend.drawDelayMs", "0");
    }

    @AfterClass
    public static void drawAfterTheUsualDelay() {
        System.clearProperty("backend.drawDelayMs");
    }

    /**
     * The caller must be logged in. When signed out, the record row starts LoginActivity instead,
     * and startNext then fails on the class check.
     */
    private static WinningRecordActivity open() {
        PersonalCenterAccountTest.openPersonalCenter().findViewById(R.id.winningrecorder).performClick();
        return startNext(WinningRecordActivity.class);
    }

    @Test
    public void newWinsShowTheRedPointWhichGoesOnceTheRecordWasSeen() {
        logIn("10001");
        // The center compares wins against this stored timestamp. With it at "0", the seeded wins
        // of user 10001 make the red point appear.
        DictionaryUtils.getInstance().putString("wintimestamp", "0");
        View center = PersonalCenterAccountTest.openPersonalCenter();
        View redpoint = center.findViewById(R.id.redpoint);
        waitUntil(() -> redpoint.getVisibility() == View.VISIBLE);

        center.findViewById(R.id.winningrecorder).performClick();
        // The tap alone hides the point, before the record screen has even been built.
        assertEquals(View.GONE, redpoint.getVisibility());
        // The activity is built through a controller rather than startNext so that, once its two
        // rows show, it can be paused, stopped and destroyed before the center is used again.
        ActivityController<WinningRecordActivity> record = Robolectric.buildActivity(WinningRecordActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ListView list = (ListView) record.get().findViewById(R.id.winrecorderlistview);
        waitUntil(() -> DuobaoNoteActivityTest.rows(list) == 2);
        record.pause().stop().destroy();

        // The point as it was before the row hid it: the next look at the server hides it.
        redpoint.setVisibility(View.VISIBLE);
        MainActivity main = (MainActivity) center.getContext();
        // Leaving the personal tab and selecting it again makes the center ask the server again.
        // Since the record has been seen, that answer hides the point.
        main.findViewById(R.id.goodslayout).performClick();
        main.findViewById(R.id.personallayout).performClick();
        waitUntil(() -> redpoint.getVisibility() == View.GONE);
    }

    @Test
    public void moreWinsLoadPageByPageUpToTheCount() {
        logIn("10003");
        // The first page stops at 10 rows. One onLoadMore call brings the list to 12 rows.
        DuobaoNoteActivityTest.buyWholeIssues(11);
        WinningRecordActivity record = open();
        ListView list = (ListView) record.findViewById(R.id.winrecorderlistview);
        waitUntil(() -> DuobaoNoteActivityTest.rows(list) == 10);
        record.onLoadMore();
        waitUntil(() -> DuobaoNoteActivityTest.rows(list) == 12);
    }

    @Test
    public void aUserWithoutWinsSeesTheEmptyView() {
        // The default sign-in is expected to give a user with no wins, so the empty view and its
        // text must appear.
        logIn();
        WinningRecordActivity record = open();
        waitUntil(() -> record.findViewById(R.id.duobaoempty).getVisibility() == View.VISIBLE);
        assertEquals("您还没有中奖纪录哦~", text(record, R.id.duobaonpteemptytext));
    }
}
