package tv.talrotix.lib.unity.deviceutil;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * The native android side of the Unity plug-in, the TalroTix-Device-Util.
 *
 * This provides device infos such as the device serial number, application version and launch intent extras.
 * And also, click handling methods for URL scheme that provides a fallback URL to be used
 * when no activity can handle the first URL.
 */
public class Manager {

	/**
	 * Retrieves a unique installation identifier.
	 * This is just a wrapper to Serial Number
	 *
	 * @return	a serial number that we regard unique
	 */
	public static String getUniqueInstallationIdentifier() {
		return Build.SERIAL;
	}

	/**
	 * Retrieves model of device.
	 *
	 * @return	the model name of the device
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * Retrieves the size of available storage, bytes.
	 *
	 * @return	the size of the available storage, bytes
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorageSize() {
		final File filesyspath = UnityPlayer.currentActivity.getFilesDir();
		final StatFs statFS = new StatFs(filesyspath.getAbsolutePath());

		long availStorageSize;
		
		if(Build.VERSION_CODES.JELLY_BEAN_MR2 > Build.VERSION.SDK_INT) {
			// the long variants are not available below API level 18, so the deprecated int API is used
			availStorageSize = (long)statFS.getAvailableBlocks() * statFS.getBlockSize();
		}
		else {
			availStorageSize = statFS.getAvailableBlocksLong() * statFS.getBlockSizeLong();
		}
		
		return availStorageSize;
	}
	
	/**
	 * Retrieves this application's identifier.
	 *
	 * @return	this application's identifier
	 */
	public static String getApplicationIdentifier() {
		return UnityPlayer.currentActivity.getPackageName();
	}
	
	/**
	 * Retrieves this application's logical version.
	 *
	 * @return	this application's logical version
	 */
	public static String getApplicationVersionLogical()
	{
		String versionLogical = ""; 

		try
		{
			versionLogical = String.valueOf(UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}

		return versionLogical;
	}

	/**
	 * Retrieves this application's physical version.
	 *
	 * @return	this application's physical version
	 */
	public static String getApplicationVersionPhysical()
	{
		String versionPhysical = ""; 

		try
		{
			versionPhysical = String.valueOf(UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}

		return versionPhysical;
	}

	/**
	 * Retrieves data of type String attached to the intent that launched this application.
	 *
	 * @param	paramKey	the key for retrieving data out of the intent's extras field
	 *
	 * @return	data of type String attached to the intent that launched this application
	 */
	public static String getIntentExtraString(String paramKey) {
		return getIntentExtraString(paramKey, false);
	}

	/**
	 * Retrieves data of type String attached to the intent that launched this application.
	 *
	 * @param	paramKey		the key for retrieving data out of the intent's extras field
	 * @param	paramRemoveKey	removes the paramater with the key if this value is true
	 *
	 * @return	data of type String attached to the intent that launched this application
	 */
	public static String getIntentExtraString(String paramKey, boolean paramRemoveKey) {
		final String parameterValue = UnityPlayer.currentActivity.getIntent().getStringExtra(paramKey);
		
		if(paramRemoveKey == true) {
			UnityPlayer.currentActivity.getIntent().removeExtra(paramKey);
		}
		return parameterValue;
	}

	/**
	 * Retrieves data of type Boolean attached to the intent that launched this application.
	 *
	 * @param	paramKey	the key for retrieving data out of the intent's extras field
	 *
	 * @return	data of type Boolean attached to the intent that launched this application
	 */
	public static boolean getIntentExtraBoolean(String paramKey) {
		return getIntentExtraBoolean(paramKey, false);
	}

	/**
	 * Retrieves data of type Boolean attached to the intent that launched this application.
	 *
	 * @param	paramKey		the key for retrieving data out of the intent's extras field
	 * @param	paramRemoveKey	removes the paramater with the key if this value is true
	 *
	 * @return	data of type Boolean attached to the intent that launched this application
	 */
	public static boolean getIntentExtraBoolean(String paramKey, boolean paramRemoveKey) {
		final boolean parameterValue = UnityPlayer.currentActivity.getIntent().getBooleanExtra(paramKey, false);

		if(paramRemoveKey == true) {
			UnityPlayer.currentActivity.getIntent().removeExtra(paramKey);
		}
		return parameterValue;
	}

	/**
	 * Retrieves data of type Integer attached to the intent that launched this application.
	 *
	 * @param	paramKey	the key for retrieving data out of the intent's extras field
	 *
	 * @return	data of type Integer attached to the intent that launched this application
	 */
	public static int getIntentExtraInteger(String paramKey) {
		return getIntentExtraInteger(paramKey, false);
	}

	/**
	 * Retrieves data of type Integer attached to the intent that launched this application.
	 *
	 * @param	paramKey		the key for retrieving data out of the intent's extras field
	 * @param	paramRemoveKey	removes the paramater with the key if this value is true
	 *
	 * @return	data of type Integer attached to the intent that launched this application
	 */
	public static int getIntentExtraInteger(String paramKey, boolean paramRemoveKey) {
		final int parameterValue = UnityPlayer.currentActivity.getIntent().getIntExtra(paramKey, -1);

		if(paramRemoveKey == true) {
			UnityPlayer.currentActivity.getIntent().removeExtra(paramKey);
		}
		return parameterValue;
	}
	
	/** 
	 * Opens URL in its device-supported utility.
	 * 
	 * @param	paramURL				URL to open (based on its URL scheme/protocol)
	 * @param	paramFallbackURL		URL to open if the system does not support a launcher for the URL scheme/protocol of the first param
	 * 
	 * @return	true of the method call could launch the URL, false otherwise
	 */
	public static boolean openURL(String paramURL, String paramFallbackURL) {
		try {
			final Uri destinationUri = Uri.parse(paramURL);
			final Intent intent = new Intent(Intent.ACTION_VIEW, destinationUri);
			UnityPlayer.currentActivity.startActivity(intent);
			return true;
		} catch (android.content.ActivityNotFoundException exception) {
			try {
				final Uri fallbackUri = Uri.parse(paramFallbackURL);
				final Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
				UnityPlayer.currentActivity.startActivity(fallbackIntent);
				return true;
			}catch(android.content.ActivityNotFoundException fallbackException) {
				return false;
			}
		}
	}
	
}
