/*
 * Application subclass that adds nothing of its own, only running PritatixApplication's startup
 * through onCreate.
 */
package com.pritatix.emmj;

import com.pritatix.sdk.PritatixApplication;

public class DemoApplication extends PritatixApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
