package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's Android player, which hosts the plug-in and can't be had here:
 * only the static currentActivity, which the host (a game, or a test playing one) sets.
 */
public class UnityPlayer {

    public static Activity currentActivity;
}
