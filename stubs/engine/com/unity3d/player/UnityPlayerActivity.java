package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's UnityPlayerActivity (not rebuilt): a plain Activity that makes
 * itself the one Unity runs in.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only records this activity; Unity's real onCreate also creates and shows its player
        // view.
        UnityPlayer.currentActivity = this;
    }
}
