/*
 * Static launchers, one per screen: each builds an explicit Intent for its target activity,
 * attaches any arguments as extras and starts it from the given Context. The extra keys written
 * here ("pid", "url", "title", "param", "bundle") must match the keys the target screens read, so
 * renaming one side breaks the hand-off.
 */
package com.tortemex.duobao.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortemex.duobao.Activity.AboutActivity;
import com.tortemex.duobao.Activity.BlankOrderActivity;
import com.tortemex.duobao.Activity.ConfirmOrderActivity;
import com.tortemex.duobao.Activity.DuobaoNoteActivity;
import com.tortemex.duobao.Activity.LoginActivity;
import com.tortemex.duobao.Activity.MainActivity;
import com.tortemex.duobao.Activity.PastAnnounceActivity;
import com.tortemex.duobao.Activity.PostOrderActivity;
import com.tortemex.duobao.Activity.ProductDetailActivity;
import com.tortemex.duobao.Activity.ReceiptAddressActivity;
import com.tortemex.duobao.Activity.RechageNumActivity;
import com.tortemex.duobao.Activity.RechargeActivity;
import com.tortemex.duobao.Activity.RechargeHelpActivity;
import com.tortemex.duobao.Activity.RechargeSuccessActivity;
import com.tortemex.duobao.Activity.WebViewActivity;
import com.tortemex.duobao.Activity.WinningRecordActivity;

public class ActivityHelper {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this launch from a Context that is not an Activity, such as the
     * application context; the other launchers here, except the web one, set no flags and so need
     * an Activity context.
     */
    public static void GotoMainActivity(Context mContext) {
        Intent it = new Intent(mContext, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);
    }

    public static void GotoBlankOrderActivity(Context mContext) {
        Intent it = new Intent(mContext, BlankOrderActivity.class);
        mContext.startActivity(it);
    }

    public static void GotoWebActivity(Context mContext, String mUrl, String mTitle) {
        Intent i = new Intent();
        // setFlags replaces any earlier flags; FLAG_ACTIVITY_NO_USER_ACTION keeps the current
        // activity from getting onUserLeaveHint for this switch.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.setClass(mContext, WebViewActivity.class);
        i.putExtra("title", mTitle);
        // The url and title travel as String extras named "url" and "title".
        i.putExtra("url", mUrl);
        mContext.startActivity(i);
    }

    public static void GotoPastAnnounceActivity(Context mContext, String pid) {
        Intent it = new Intent(mContext, PastAnnounceActivity.class);
        // The product id travels as a String extra named "pid".
        it.putExtra("pid", pid);
        mContext.startActivity(it);
    }

    /**
     * 登录页
     *
     * @param mContext
     */
    public static void GotoLoginActivity(Context mContext) {
        Intent it = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(it);
    }

    public static void GotoReceiptAddressActivity(Context mContext) {
        Intent it = new Intent(mContext, ReceiptAddressActivity.class);
        mContext.startActivity(it);
    }

    /**
     * 关于夺宝界面
     *
     * @param mContext
     */
    public static void GotoAboutActivity(Context mContext) {
        Intent it = new Intent(mContext, AboutActivity.class);
        mContext.startActivity(it);
    }

    /**
     * 中奖记录界面
     *
     * @param mContext
     */
    public static void GotoWinningRecordActivity(Context mContext) {
        Intent it = new Intent(mContext, WinningRecordActivity.class);
        mContext.startActivity(it);
    }

    /**
     * 充值页面
     *
     * @param mContext
     */
    public static void GotoRecharge(Context mContext) {
        Intent it = new Intent(mContext, RechargeActivity.class);
        mContext.startActivity(it);
    }

    /**
     * 选择充值金额
     *
     * @param mContext
     */
    public static void GotoRechargeNum(Context mContext) {
        Intent it = new Intent(mContext, RechageNumActivity.class);
        mContext.startActivity(it);
    }

    public static void GotoRechargeHelpActivity(Context mContext) {
        Intent it = new Intent(mContext, RechargeHelpActivity.class);
        mContext.startActivity(it);
    }

    public static void GotoRechargeSuccessActivity(Context mContext) {
        Intent it = new Intent(mContext, RechargeSuccessActivity.class);
        mContext.startActivity(it);
    }

    public static void GotoDuobaoNote(Context mContext) {
        Intent it = new Intent(mContext, DuobaoNoteActivity.class);
        mContext.startActivity(it);
    }

    public static void GotoProductDetail(Context mContext, Bundle param) {
        Intent it = new Intent(mContext, ProductDetailActivity.class);
        // The whole Bundle is nested as one extra under "param", so ProductDetailActivity has to
        // unpack it with getBundleExtra("param") rather than reading its keys directly from the
        // Intent.
        it.putExtra("param", param);
        mContext.startActivity(it);
    }

    public static void GotoPostOrderActivity(Context mContext, Bundle bundle) {
        Intent it = new Intent(mContext, PostOrderActivity.class);
        // Same nesting as the product detail launcher, but under the key "bundle".
        it.putExtra("bundle", bundle);
        mContext.startActivity(it);
    }

    public static void GotoConfirmOrderActivity(Context mContext, Bundle bundle) {
        Intent it = new Intent(mContext, ConfirmOrderActivity.class);
        // Uses the same "bundle" key as GotoPostOrderActivity, so a caller packs arguments for
        // both screens the same way.
        it.putExtra("bundle", bundle);
        mContext.startActivity(it);
    }
}
