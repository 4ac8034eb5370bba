/*
 * Reads application meta-data from the manifest through PackageManager. An unknown package, a
 * missing meta-data bundle or a missing key all turn into an empty string.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ApkUtil {
    private ApkUtil() {
    }

    /** The manifest's application meta-data value, or "" when it has none. */
    public static String getMetaDataString(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Values that aren't strings go through String.valueOf; for example, an integer 42
            // gives "42".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
