/*
 * Writes SDK messages through android.util.Log at debug level under the given tag.
 */
package com.pritatix.sdk.util;

import android.util.Log;

public final class BaseUtil {
    private BaseUtil() {
    }

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, msg);
    }
}
