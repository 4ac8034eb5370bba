/*
 * Base of the function plugs that PritatixSDK.start creates by name and calls with init and then
 * start on a fresh instance. Both defaults only log under the SDK tag, and the default start never
 * calls the callable.
 */
package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * A function plug that PritatixSDK.start runs by name: init, then start.
 */
public abstract class ToolPlug {

    public void init(Context context) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " init");
    }

    public void start(Context context, Callable<Object> callable, String params) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " start: " + params);
    }
}
