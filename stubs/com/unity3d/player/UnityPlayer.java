/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is not part of this build): UnitySendMessage
 * prints each message and keeps it in `sent` as "receiver text".
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        // Unity would call method on the named gameObject; this stub only records the call, and
        // the entries in sent leave out the gameObject.
        sent.add(method + " " + message);
    }
}
