// Stand-in for the Unity engine's player: holds the activity that hosts the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
