/*
 * Keeps a GCM registration ID, and the versionCode it was saved with, in a private
 * SharedPreferences file named "gcm".
 */
package tv.talrotix.lib.unity.gcm.dao.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the GCM registration ID and the app's versionCode saved with it in SharedPreferences.
 */
public class GCMToken {
    private static final String PREF_NAME = "gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_APP_VERSION_CODE = "app_version_code";

    private final SharedPreferences preferences;

    public GCMToken(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        // Gives an empty string when no ID has been stored.
        return preferences.getString(KEY_REGISTRATION_ID, "");
    }

    public void putRegistrationId(String registrationId) {
        // commit writes synchronously, so another GCMToken on the same context reads the value
        // straight afterwards.
        preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    public int getAppVersionCode() {
        // Integer.MIN_VALUE stands for "none stored", so a missing value does not equal an
        // ordinary versionCode.
        return preferences.getInt(KEY_APP_VERSION_CODE, Integer.MIN_VALUE);
    }

    public void putAppVersionCode(int appVersionCode) {
        preferences.edit().putInt(KEY_APP_VERSION_CODE, appVersionCode).commit();
    }
}
