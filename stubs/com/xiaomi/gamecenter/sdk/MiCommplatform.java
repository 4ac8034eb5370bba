/*
 * Stand-in for the Xiaomi game-centre SDK (a sign-in and billing service, not served by any
 * registry). Login signs in an account that it makes (code 0, a uid, a new session each time);
 * pay answers unpaid (-18004, cancelled) and exit answers 10001, unless a test sets loginCode,
 * payCode or exitCode itself.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    public static int loginCode = 0;
    public static int payCode = -18004;
    public static int exitCode = 10001;
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private final long uid = 10_000_000L + (long) (Math.random() * 90_000_000L);

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, loginCode == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
