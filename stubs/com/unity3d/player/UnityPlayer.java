// Stand-in for Unity's UnityPlayer (the engine is not rebuilt): only the field the plug-ins read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity that runs the game, set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;
}
