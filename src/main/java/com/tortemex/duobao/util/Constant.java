package com.tortemex.duobao.util;

public class Constant {
    /** "status" of a successful answer from the older account endpoints. */
    public static final int CODE_SUCCESS_INT = 1;
}
