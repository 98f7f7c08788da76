// Stand-in for Unity's player, which hosts the plug-in in a game and is not rebuilt here: it holds
// the game's activity and logs each message that would go to a GameObject.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
        Log.i("UnityPlayer", gameObjectName + "." + methodName + "(" + message + ")");
    }
}
