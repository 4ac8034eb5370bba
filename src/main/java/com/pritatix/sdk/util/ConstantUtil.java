/*
 * Holds the log tag shared by all SDK logging, which the tests also filter on.
 */
package com.pritatix.sdk.util;

public final class ConstantUtil {
    public static final String TAG = "PritatixSDK";

    private ConstantUtil() {
    }
}
