/*
 * Holds the JSON config as a two-level map: section kind ("channel" or "plug"), then name, then
 * that entry's settings. load fills it once at application start, and the getters only look values
 * up. Before load runs, or for an unknown kind or name, they return null.
 */
package com.pritatix.sdk;

import android.content.Context;

import com.pritatix.sdk.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

/**
 * The SDK config, read from assets/pritatix_config.json when the application starts: per
 * channel under "channel", per plug under "plug".
 */
public class SdkConfigManager {
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    private Map<String, Map<String, Map<String, Object>>> mConfig;

    public static SdkConfigManager getInstanse() {
        return INSTANCE;
    }

    /**
     * Gson reads the whole asset as untyped maps, so numbers inside come back as Double, and the
     * nested casts are unchecked.
     */
    @SuppressWarnings("unchecked")
    void load(Context context) throws IOException {
        try (InputStream in = context.getAssets().open("pritatix_config.json")) {
            // The "\\A" delimiter makes next() return the entire stream as one token.
            mConfig = JsonUtil.getInstance().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Map.class);
        }
    }

    /**
     * The returned map is the live one inside the singleton, so changes to it change what every
     * later caller sees.
     */
    public Map<String, Object> getChannelConfig(String channel) {
        return section("channel", channel);
    }

    public Map<String, Object> getPlugConfig(String plug) {
        return section("plug", plug);
    }

    private Map<String, Object> section(String kind, String name) {
        Map<String, Map<String, Object>> sections = mConfig == null ? null : mConfig.get(kind);
        return sections == null ? null : sections.get(name);
    }
}
