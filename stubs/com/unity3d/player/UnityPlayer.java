// Stand-in for the Unity engine's UnityPlayer, which can't be had here: it holds the current
// activity and, in place of handing a message to a game object's script, logs it under the tag
// "Unity" so that a run can read what the plug-in sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
