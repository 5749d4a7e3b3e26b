package com.tortemex.duobao.util;

import com.google.gson.JsonElement;

/**
 * The backend's answer: code 0 on success, with the payload in data.
 */
public class FMHttpResponse {
    private int code;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }
}
