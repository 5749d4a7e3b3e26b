/*
 * Reads the signed-in user from the JSON stored under the "userinfo" preference and removes that
 * value on logout; a user counts as logged in only when parsing succeeds.
 */
package com.tortemex.duobao.util;

import com.tortemex.duobao.model.User;

import org.json.JSONObject;

/**
 * 账户信息
 */
public class AccountInfo {
    /**
     * Any failure, such as no stored value, malformed JSON or no "data" key, lands in the catch
     * and yields null.
     */
    public static User getUser() {
        User user = null;
        try {
            String userinfo = DictionaryUtils.getInstance().getString(DictionaryUtils.UserInfo);
            JSONObject userJson = new JSONObject(userinfo);
            String data = userJson.getString("data");
            user = JsonTool.parseObject(data, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static boolean isLogin() {
        return getUser() != null;
    }

    public static void clearUser() {
        DictionaryUtils.getInstance().remove(DictionaryUtils.UserInfo);
    }
}
