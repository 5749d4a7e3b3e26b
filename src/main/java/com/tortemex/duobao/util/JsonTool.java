/*
 * Thin Gson wrappers that turn a JSON string into an object or an ArrayList, printing any
 * exception instead of throwing it.
 */
package com.tortemex.duobao.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonTool {
    public static <T> T parseObject(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
    /**
     * On a parse failure, or a Type that yields something other than an ArrayList (the cast at the
     * assignment fails inside the try), the empty list made above is returned.
     */
    public static <E> ArrayList<E> parseArrayList(String json, Type typeOfT){
        Gson gson = new Gson();
        ArrayList<E>  entitys = new  ArrayList<E>();
        try {
            entitys= gson.fromJson(json,typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entitys;

    }
}
