/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine is not part of this build): a plain
 * Activity with no player view.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
