/*
 * Resolves a string resource of the running app from its name at run time.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public final class ResUtil {
    private ResUtil() {
    }

    /** A string resource of the app, looked up by name. */
    public static String getString(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
