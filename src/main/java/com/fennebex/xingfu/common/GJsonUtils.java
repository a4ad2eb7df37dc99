/*
 * Wraps one shared Gson instance to turn objects into JSON, and JSON text into a raw HashMap or
 * ArrayList, giving an empty collection instead of null or a syntax exception.
 */
package com.fennebex.xingfu.common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson 转换工具
 */
public class GJsonUtils {
    private static final Gson gson = new Gson();

    /**
     * 对象转 json 字符串
     */
    public static String objectToJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * json 字符串转 Map，解析不了时返回空 Map
     */
    public static Map jsonToMap(String jsonStr) {
        Map map = null;
        try {
            // Raw types keep Gson's default value types: nested objects become maps, arrays become
            // lists and numbers become Double, so an id of 5 reads back as 5.0.
            map = gson.fromJson(jsonStr, HashMap.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (map == null) {
            map = new HashMap();
        }
        return map;
    }

    /**
     * json 字符串转 List，解析不了时返回空 List
     */
    public static List jsonToList(String jsonStr) {
        List list = null;
        try {
            list = gson.fromJson(jsonStr, ArrayList.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }
}
