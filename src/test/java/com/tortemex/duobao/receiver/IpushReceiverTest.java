/*
 * Sends push broadcasts to the app's package and checks which ones start the app. An opened
 * notification starts StartActivity in a new task, with the push markers and the broadcast's
 * extras as a message bundle. A received message or notification starts nothing.
 */
package com.tortemex.duobao.receiver;

import android.content.Intent;
import android.os.Bundle;

import com.tortemex.duobao.Activity.StartActivity;
import com.tortemex.duobao.AppTestCase;
import com.tortemex.duobao.util.StaticConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class IpushReceiverTest extends AppTestCase {

    private static Intent push(String action) {
        // setPackage limits the broadcast to this app's receivers. The title extra is what the
        // opened-notification test expects back inside the message bundle.
        return new Intent(action).setPackage(getApplication().getPackageName()).putExtra("title", "新品上架");
    }

    @Test
    public void anOpenedNotificationStartsTheAppWithItsMessage() {
        getApplication().sendBroadcast(push("com.tortemex.ipush.intent.NOTIFICATION_OPENED"));
        // peek leaves the intent in place so that the next line can take it.
        waitUntil(() -> shadowOf(getApplication()).peekNextStartedActivity() != null);
        Intent start = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("push", start.getStringExtra(StaticConfig.KEY_PUSH));
        assertEquals("push", start.getStringExtra("source"));
        assertEquals("新品上架", ((Bundle) start.getParcelableExtra("message")).getString("title"));
    }

    @Test
    public void aReceivedMessageOrNotificationStartsNothing() {
        getApplication().sendBroadcast(push("com.tortemex.ipush.intent.ACTION_MESSAGE_RECEIVED"));
        getApplication().sendBroadcast(push("com.tortemex.ipush.intent.NOTIFICATION_RECEIVED"));
        // A condition that is already true still idles the main looper once for 20 ms, which
        // delivers both broadcasts before the check.
        waitUntil(() -> true);
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
    }
}
