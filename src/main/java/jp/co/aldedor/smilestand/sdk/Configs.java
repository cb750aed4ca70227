/*
 * Reads SDK settings from the application's manifest meta-data, looking up the package's own
 * ApplicationInfo with GET_META_DATA on each call. Each string getter returns null when the
 * package info can't be read, when there is no meta-data, or when the key is missing.
 * getIsDebugMode falls back to false in those same cases.
 */
package jp.co.aldedor.smilestand.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Configs {

	/** デバッグtag */
	private static final String METADATA_DEBUG_MODE = "DEBUG_MODE";
	/** CONSUMER_KEY */
	private static final String METADATA_CONSUMER_KEY = "CONSUMER_KEY";
	/** CONSUMER_SECRET */
	private static final String METADATA_CONSUMER_SECRET = "CONSUMER_SECRET";
	/** SCOPE */
	private static final String METADATA_SCOPE = "SCOPE";
	/** REDIRECT_URI */
	private static final String METADATA_REDIRECT_URI = "REDIRECT_URI";

    /**
     * Bundle.getString also yields null when the key holds a non-string value, so a manifest value
     * parsed as a number reads as null here.
     */
    public static String getConsumerKey(Context context) {

        Bundle metaData = getApplicationMetaData(context);
        return metaData == null ? null : metaData.getString(METADATA_CONSUMER_KEY);
    }

    public static String getConsumerSecret(Context context) {

        Bundle metaData = getApplicationMetaData(context);
        return metaData == null ? null : metaData.getString(METADATA_CONSUMER_SECRET);
    }

    public static String getScope(Context context) {

        Bundle metaData = getApplicationMetaData(context);
        return metaData == null ? null : metaData.getString(METADATA_SCOPE);
    }

    public static String getRedirectUri(Context context) {

        Bundle metaData = getApplicationMetaData(context);
        return metaData == null ? null : metaData.getString(METADATA_REDIRECT_URI);
    }

    public static boolean getIsDebugMode(Context context) {

        Bundle metaData = getApplicationMetaData(context);
        return metaData != null && metaData.getBoolean(METADATA_DEBUG_MODE, false);
    }

    private static Bundle getApplicationMetaData(Context context) {

        ApplicationInfo appInfo = getApplicationInfo(context);
        return appInfo == null ? null : appInfo.metaData;
    }

    /**
     * Any failure, including an unknown package name, is swallowed and becomes null. Every caller
     * above treats that null as absent configuration.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {

        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (Exception e) {
        }
        return null;
    }
}
