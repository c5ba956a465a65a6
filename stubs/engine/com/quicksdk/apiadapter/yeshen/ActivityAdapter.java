package com.quicksdk.apiadapter.yeshen;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the channel adapter's ActivityAdapter (outside code): looks a resource up by name
 * and type in the running app, 0 when there is none or no app is running yet.
 */
public class ActivityAdapter {
    public static int getResId(String name, String type) {
        if (UnityPlayer.currentActivity == null) {
            return 0;
        }
        return UnityPlayer.currentActivity.getResources()
                .getIdentifier(name, type, UnityPlayer.currentActivity.getPackageName());
    }
}
