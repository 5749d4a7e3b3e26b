/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk) and the WeChat app behind it, which cannot
 * be had here. Sign-in answers a SendAuth.Req with errCode 0 and a code naming this device's
 * WeChat account (the same each time) through the app's wxapi.WXEntryActivity. WeChat Pay is
 * billing: a PayReq is answered unpaid (ERR_USER_CANCEL) through wxapi.WXPayEntryActivity.
 * Share requests are kept in SENT and reported as sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
    public static final List<SendMessageToWX.Req> SENT = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored here, whereas the SDK ties the handle it returns to
        // the given appId.
        return new StandInApi(context.getApplicationContext());
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // This always returns true here, whereas the SDK's registerApp can return false, for
            // example when WeChat is not installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendMessageToWX.Req) {
                SENT.add((SendMessageToWX.Req) req);
                return true;
            }
            BaseResp resp;
            String entry;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = BaseResp.ErrCode.ERR_OK;
                auth.code = "wx-" + account();
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
                entry = ".wxapi.WXEntryActivity";
            } else if (req instanceof PayReq) {
                PayResp pay = new PayResp();
                pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                pay.errStr = "未支付";
                pay.prepayId = ((PayReq) req).prepayId;
                resp = pay;
                entry = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent().setClassName(context, context.getPackageName() + entry);
            intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt("wx_type")) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp();
                    break;
                case PayReq.TYPE:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            // Only onResp is ever called here, whereas the SDK also passes requests coming from
            // WeChat to onReq.
            handler.onResp(resp);
            return true;
        }

        /** This device's WeChat account: made once, then the same each time. */
        private String account() {
            SharedPreferences prefs = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
            String account = prefs.getString("account", null);
            if (account == null) {
                account = UUID.randomUUID().toString();
                prefs.edit().putString("account", account).commit();
            }
            return account;
        }
    }
}
