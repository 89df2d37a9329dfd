// Stand-in for the Unity engine's UnityPlayer: only what DgsdkUtil uses. Each message that the
// game's C# side would receive is logged, so that a run and a test see it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs, unlike Unity, which calls the method on the named GameObject.
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
