/*
 * Static helpers with no shared state: network and device checks, pixel and size conversions,
 * version lookup, keyboard hiding and input validation by regular expression. Each call reads the
 * given context or the platform afresh.
 */
package com.tortemex.duobao.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.regex.Pattern;

public class StaticMethod {
    /**
     * 1, then 3 to 9, then nine more digits: 13812345678 matches, while 12812345678 and 1381234567
     * do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * True while the device has a connected network.
     */
    public static boolean getNetworkConnectionStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest: 3 dp at density 1.5 is
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or "" when it has none.
     */
    public static String getIpAdress() {
        try {
            // Interfaces and addresses are taken in the order the platform lists them, so the
            // first match wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A byte count as text: 512B, 1.50K, 2.25M, 1.00G.
     */
    public static String FormetFileSize(long size) {
        // Thresholds are powers of 1024: 1536 bytes is 1.50K, 1048576 is 1.00M. DecimalFormat
        // follows the default locale, so the decimal mark may be a comma.
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "M";
        }
        // Sizes from 1 GiB up stay in G: 2147483648 prints 2.00G.
        return format.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token stands for the whole window, whatever view holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * An 11-digit mainland mobile number, 13x to 19x.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A password of 6 to 22 characters.
     */
    public static boolean isPwValide(String password) {
        // Counts UTF-16 characters; lengths 6 and 22 themselves pass.
        return password != null && password.length() >= 6 && password.length() <= 22;
    }

    /**
     * True on Meizu devices, whose Flyme navigation bar the product screen hides.
     */
    public static boolean isNewMeizu() {
        // Compares only the manufacturer name, case ignored.
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
