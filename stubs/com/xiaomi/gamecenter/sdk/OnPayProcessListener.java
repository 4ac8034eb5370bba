/* Stand-in for the Xiaomi game-centre SDK (not served by any registry); see MiCommplatform. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
