/*
 * A single instance, created with the first context passed to getInstance, registers the app id
 * with WeChat once; each share builds a web page message from the content's title, text and URL
 * and sends it to the chosen scene.
 */
package com.tortemex.duobao.util;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat: type 0 to a chat, type 1 to the timeline.
 */
public class WeixinShareManager {
    private static WeixinShareManager instance;
    private final IWXAPI wxApi;

    private WeixinShareManager(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, StaticConfig.APPID, true);
        wxApi.registerApp(StaticConfig.APPID);
    }

    /**
     * Once the instance exists, later contexts are ignored.
     */
    public static synchronized WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    public void shareByWeixin(ShareContentWebpage share, int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.title;
        msg.description = share.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp keeps transaction names distinct between calls made at different
        // moments.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any type other than 1, not only 0, goes to a chat.
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Non-static inner class, so it is built through a manager instance: manager.new
     * ShareContentWebpage(title, text, url, pictureUrl).
     */
    public class ShareContentWebpage {
        private final String title;
        private final String text;
        private final String url;

        public ShareContentWebpage(String title, String text, String url, String pictureUrl) {
            this.title = title;
            this.text = text;
            this.url = url;
        }
    }
}
