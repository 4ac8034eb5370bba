/*
 * Loads the SDK settings and then the JSON config from assets when the process starts. If either
 * asset can't be read, start-up fails, so no later SDK call ever runs against unloaded values.
 */
package com.pritatix.sdk;

import android.app.Application;

import com.pritatix.sdk.util.PropertiesUtil;

import java.io.IOException;

/**
 * The SDK's application start-up: loads the SDK settings and config from assets.
 */
public class PritatixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PropertiesUtil.load(this);
            SdkConfigManager.getInstanse().load(this);
        } catch (IOException e) {
            throw new IllegalStateException("SDK settings or config missing from assets", e);
        }
    }
}
