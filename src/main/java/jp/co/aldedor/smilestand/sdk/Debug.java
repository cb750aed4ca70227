/*
 * Wraps android.util.Log so that every SDK log call is dropped unless logging has been switched on
 * through debugMode.
 */
package jp.co.aldedor.smilestand.sdk;

import android.util.Log;

/**
 * The flag is static and shared by all callers, so one call changes logging for the whole process.
 * It starts false, so nothing is written until debugMode(true) runs.
 */
public class Debug {
	/** デバッグモードの時、true */
	private static boolean debug = false;
	
	/**
	 * デバッグ
	 * @param mode
	 */
	public static void debugMode(boolean mode) {
		debug = mode;
	}
	
	//--------
	//Debug
	//--------
	public static void d(String tag,  String msg){
		// Each level method checks the flag on every call. Callers still build their message
		// strings even when nothing is written.
		if(debug) {
			Log.d(tag, msg);
		}
	}
	public static void d(String tag,  String msg, Throwable throwable) {
		if(debug) {
			Log.d(tag, msg, throwable);
		}
	}
	
	//--------
	//Verbose
	//--------
	public static void v(String tag, String msg){
		if(debug) {
			Log.v(tag, msg);
		}
	}
	public static void v(String tag, String msg, Throwable throwable) {
		if(debug) {
			Log.v(tag, msg, throwable);
		}
	}
	
	//--------
	//Info
	//--------
	public static void i(String tag, String msg) {
		if(debug) {
			Log.i(tag, msg);
		}
	}
	public static void i(String tag, String msg, Throwable throwable) {
		if(debug) {
			Log.i(tag, msg, throwable);
		}
	}
	
	//--------
	//Warn
	//--------
	public static void w(String tag, String msg) {
		if(debug) {
			Log.w(tag, msg);
		}
	}
	public static void w(String tag, String msg, Throwable throwable) {
		if(debug) {
			Log.w(tag, msg, throwable);
		}
	}

	//--------
	//Error
	//--------
	public static void e(String tag, String msg) {
		if(debug) {
			Log.e(tag, msg);
		}
	}
	public static void e(String tag, String msg, Throwable throwable) {
		if(debug) {
			Log.e(tag, msg, throwable);
		}
	}
}
