/*
 * Shares one Gson instance for all the SDK's JSON work. Both methods pass straight to Gson, so its
 * default handling of nulls and numbers applies everywhere.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

public final class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();
    private final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
