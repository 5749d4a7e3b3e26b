/*
 * Sends Umeng analytics events through MobclickAgent using the application context, so callers
 * need no Context of their own.
 */
package com.tortemex.duobao.util;

import com.tortemex.duobao.application.DuobaoApplication;
import com.umeng.analytics.MobclickAgent;

public class UmengProxy {
	public static void onEvent(String content) {
		MobclickAgent.onEvent(DuobaoApplication.getAppContext(), content);
	}	
	
	public static void onEvent(String eventId, String content) {
        MobclickAgent.onEvent(DuobaoApplication.getAppContext(), eventId, content);
    }
}
