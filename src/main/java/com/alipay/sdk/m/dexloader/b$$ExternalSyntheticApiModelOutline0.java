/*
 * Creates an InMemoryDexClassLoader that loads dex code held in a ByteBuffer, delegating to the
 * given parent loader.
 */
package com.alipay.sdk.m.dexloader;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public final class b$$ExternalSyntheticApiModelOutline0 {
    public static void m() {
    }

    public static InMemoryDexClassLoader m(ByteBuffer buf, ClassLoader parent) {
        return new InMemoryDexClassLoader(buf, parent);
    }
}
