/*
 * Keeps the SDK settings in one static Properties table, filled from the pritatix.properties asset
 * at application start. load must run before any lookup, or every key reads as empty.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The SDK settings, read from assets/pritatix.properties when the application starts.
 */
public final class PropertiesUtil {
    public static final String CHANNEL_TYPE = "channelType";
    private static final Properties PROPERTIES = new Properties();

    private PropertiesUtil() {
    }

    public static void load(Context context) throws IOException {
        // A UTF-8 reader is used because Properties.load on a raw stream would decode the file as
        // ISO-8859-1 and garble any non-ASCII values.
        try (Reader reader = new InputStreamReader(context.getAssets().open("pritatix.properties"), StandardCharsets.UTF_8)) {
            // Clearing first means a second load keeps only the new file's keys instead of merging
            // them with the old ones.
            PROPERTIES.clear();
            PROPERTIES.load(reader);
        }
    }

    /** A missing key gives "". */
    public static String getPropertiesValue(String key) {
        return PROPERTIES.getProperty(key, "");
    }
}
