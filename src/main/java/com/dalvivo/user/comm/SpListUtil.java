/*
 * Stores lists as JSON strings in one private SharedPreferences file, through a shared Gson.
 * saveList writes under a key, getList rebuilds a LinkedList of a caller-given element class, and
 * clear removes the key. The methods meet only through the file and key, so a read must use the
 * saving key and a matching element class.
 */
package com.dalvivo.user.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvivo.user.embranchment.Subscribe;

import java.util.LinkedList;

public class SpListUtil {
    private static final String SP_NAME = "list_cache";
    private static final Gson GSON = new Gson();

    // 保存List到SP
    public static <T> void saveList(Context context, String key, LinkedList<Subscribe> list) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String json = GSON.toJson(list); // 直接序列化，GSON会保留运行时类型
        sp.edit().putString(key, json).apply();
    }

    // 从SP读取List，无缓存时返回null
    public static <T> LinkedList<T> getList(Context context, String key, Class<T> clazz) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key yields the empty default, which the next line turns into null rather than
        // an empty list.
        String json = sp.getString(key, "");
        if (json.isEmpty()) return null;
        // 用LinkedList.class + 元素类型
        java.lang.reflect.Type type = TypeToken.getParameterized(LinkedList.class, clazz).getType();
        return GSON.fromJson(json, type);
    }

    // 清除缓存
    public static void clear(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(key).apply();
    }
}
