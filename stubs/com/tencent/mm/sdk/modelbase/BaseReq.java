/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which cannot be had here: only the types
 * and members the app uses. See WXAPIFactory for what it answers.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
