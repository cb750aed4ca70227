package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): it holds the game's activity
 * and prints each message a plug-in sends to a game object, so a run shows what Unity would receive.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "/" + method + " " + message);
	}
}
