// Stand-in for the Unity engine's player view (the engine is not part of this build): it only
// records the activity that hosts the game, as the engine does.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
