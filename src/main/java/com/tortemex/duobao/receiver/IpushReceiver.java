/*
 * Receives push broadcasts and acts on only one action: when a notification is opened, it launches
 * StartActivity in a new task, marks the intent as coming from push and attaches the broadcast's
 * extras. The message-received and notification-received actions are matched but nothing is done
 * for them.
 */
package com.tortemex.duobao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tortemex.duobao.Activity.StartActivity;
import com.tortemex.duobao.util.StaticConfig;

/**
 * 推送消息接受类
 */
public class IpushReceiver extends BroadcastReceiver
{


	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		if ("com.tortemex.ipush.intent.ACTION_MESSAGE_RECEIVED".equals(intent.getAction())) {
			//透传消息
		}
		else if ("com.tortemex.ipush.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			// 通知到达，默认不处理通知
		}
		else if ("com.tortemex.ipush.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {
			// 通知被打开，根据通知内容进行操作
			Log.d("pushdebug","open");
		// Any exception thrown while building or starting the intent is caught and dropped, so a
		// failed launch leaves only the debug log above.
		try{
			
			Intent notificationIntent = new Intent(context, StartActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // NEW_TASK is needed because the activity is started from a receiver's context rather
            // than from an activity.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra(StaticConfig.KEY_PUSH, "push");
            // The broadcast's whole extras bundle, which may be null, is forwarded under "message"
            // so StartActivity can read the notification contents.
            notificationIntent.putExtra("message", bundle);
            notificationIntent.putExtra("source", "push");
            context.startActivity(notificationIntent);
            
			} catch (Exception e)
	        {
	        }
		}
	}

}
