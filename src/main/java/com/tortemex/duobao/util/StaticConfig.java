/*
 * Holds shared constants: two key strings, two paths under the external storage root, and six
 * plain string tokens.
 */
package com.tortemex.duobao.util;

import android.os.Environment;

public class StaticConfig {
    public static final String UMENGAPPKEY = "YOUR_UMENG_APP_KEY";
    /**
     * Both paths are computed once, when the class initialises, from the storage root at that
     * moment; this image path lies inside DUOBAOPICSTORAGEFILE.
     */
    public static final String DUOBAOPICSTORAGE = Environment.getExternalStorageDirectory().toString() + "/IfengDuobao/Image/";
    public static final String DUOBAOPICSTORAGEFILE = Environment.getExternalStorageDirectory().toString() + "/IfengDuobao/";
    public static final String KEY_PUSH = "key_push";

    public static final String APPID = "YOUR_WECHAT_APP_ID";
    public final static String REFESHUSER = "refreshsuser";
    public final static String PAYSUCESS = "paysuccess";
    public final static String CANCLEPAY = "canclepay";

    //是否是微信支付成功
    public final static String WXPAYSUCESS = "wxpaysuccess";

    //微信登录回调信息
    public final static String GETWEIINFOSUCCESS = "getweixininfosuccess";

}
