/*
 * Shares one Gson instance that writes null fields and indented output.
 */
package com.dalvivo.user.comm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonParser {
    private static final Gson gson = new GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .create();

    /**
     * 解析用户详情：{"code":...,"msg":...,"data":{...}}
     */
    public static BaseResponse<UserDetail> parseUserDetail(String json) {
        // The anonymous TypeToken keeps the UserDetail type argument at runtime, so data is parsed
        // into UserDetail rather than a generic map.
        TypeToken<BaseResponse<UserDetail>> type = new TypeToken<BaseResponse<UserDetail>>() {};
        return gson.fromJson(json, type);
    }

    /**
     * 转Json
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
