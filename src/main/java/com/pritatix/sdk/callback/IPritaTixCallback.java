/*
 * The four result channels the SDK uses to report to the game. Each one receives a JSON string
 * built by the channel adapter.
 */
package com.pritatix.sdk.callback;

/**
 * The game's handler of SDK results; each result is a JSON string with at least "status".
 */
public interface IPritaTixCallback {
    void loginCallBack(String result);

    void loginOutCallBack(String result);

    void payCallBack(String result);

    void quitCallBack(String result);
}
