/*
 * A single-method handler for one asynchronous result, used for init answers, server replies and
 * plug results.
 */
package com.pritatix.sdk.callback;

/**
 * A one-shot result handler.
 */
public interface Callable<T> {
    void call(T t);
}
