/*
 * Registers and unregisters the device with Google Cloud Messaging on Unity's behalf and reports
 * results to the Unity object named "GCM". register and unregister run the blocking GCM call in an
 * AsyncTask and send OnRegistered or OnUnregistered from onPostExecute, while IntentService sends
 * OnMessage through sendMessageToUnity. The registration ID is stored in GCMToken preferences
 * together with the app version code. A stored ID whose version differs from the installed one
 * counts as absent, so after an app update register fetches a new one. Every method except
 * sendMessageToUnity reads UnityPlayer.currentActivity, so it must be set first.
 */
package tv.talrotix.lib.unity.gcm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import tv.talrotix.lib.unity.gcm.dao.pref.GCMToken;

public class Manager {
    private static final String TAG = Manager.class.getSimpleName();

    public static final String UNITY_GAME_OBJECT_NAME = "GCM";

    public static final String METHOD_NAME_ON_REGISTERED = "OnRegistered";
    public static final String METHOD_NAME_ON_UNREGISTERED = "OnUnregistered";
    public static final String METHOD_NAME_ON_MESSAGE = "OnMessage";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns without any Unity callback when Play services are unusable or a current ID is
     * stored. On IOException nothing is saved and OnRegistered carries "".
     */
    public static void register(final String senderId) {
        if (!checkGooglePlayServices()) {
            return;
        }
        if (isRegistered()) {
            return;
        }

        // The execute arguments are unused; senderId reaches the task as a captured final.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... strings) {
                String regId = "";
                try {
                    GoogleCloudMessaging gcm =
                            GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
                    regId = gcm.register(senderId);

                    saveRegistrationId(regId);
                } catch (IOException e) {
                    Log.e(TAG, "Failure to register GCM Registration ID: " + e);
                }

                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                Manager.sendMessageToUnity(Manager.METHOD_NAME_ON_REGISTERED, regId);
            }
        }.execute(null, null, null);
    }

    /**
     * OnUnregistered carries the ID that was stored, or "" if there is none, and the stored ID is
     * cleared. When unregistering fails, the ID stays stored and Unity receives "".
     */
    public static void unregister() {
        if (!checkGooglePlayServices()) {
            return;
        }

        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... strings) {
                // Loaded before unregistering so the callback can report which ID was dropped.
                String regId = loadRegistrationId();
                try {
                    GoogleCloudMessaging gcm =
                            GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
                    gcm.unregister();
                    // Only the ID is cleared; the stored version code stays, and the empty ID
                    // alone makes isRegistered false.
                    new GCMToken(UnityPlayer.currentActivity).putRegistrationId("");
                } catch (IOException e) {
                    Log.e(TAG, "Failure to unregister GCM Registration ID: " + e);
                    regId = "";
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String s) {
                Manager.sendMessageToUnity(Manager.METHOD_NAME_ON_UNREGISTERED, s);
            }
        }.execute(null, null, null);
    }

    public static String getRegistrationId() {
        return loadRegistrationId();
    }

    /**
     * True only for a non-empty stored ID saved under the current version code.
     */
    public static boolean isRegistered() {
        return !TextUtils.isEmpty(loadRegistrationId());
    }

    /**
     * A null message is sent as "". The UnsatisfiedLinkError catch means a call while Unity's
     * native method isn't linked only prints a stack trace.
     */
    public static void sendMessageToUnity(String method, String message) {
        try {
            if (TextUtils.isEmpty(message)) {
                UnityPlayer.UnitySendMessage(Manager.UNITY_GAME_OBJECT_NAME, method, "");
            } else {
                UnityPlayer.UnitySendMessage(Manager.UNITY_GAME_OBJECT_NAME, method, message);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * A version mismatch, e.g. stored 3 with installed 4, is logged and returns "" without
     * clearing storage, so isRegistered stays false until register saves a new ID.
     */
    private static String loadRegistrationId() {
        GCMToken dao = new GCMToken(UnityPlayer.currentActivity);
        String registrationId = dao.getRegistrationId();

        if (TextUtils.isEmpty(registrationId)) {
            registrationId = "";
        } else {
            int storedVersion = dao.getAppVersionCode();
            int currentVersion = getAppVersionCode();
            if (storedVersion != currentVersion) {
                Log.e(TAG, "App versionCode has changed. [Stored: " + storedVersion + ", Current: " + currentVersion + "]");
                registrationId = "";
            }
        }

        return registrationId;
    }

    private static void saveRegistrationId(String registrationId) {
        int versionCode = getAppVersionCode();

        GCMToken dao = new GCMToken(UnityPlayer.currentActivity);
        // The version code is written alongside the ID so loadRegistrationId can later tell
        // whether the ID predates an update.
        dao.putAppVersionCode(versionCode);
        dao.putRegistrationId(registrationId);

        Log.e(TAG, "Save registrationID to SharedPreferences: [AppVersionCode: " + versionCode + "]");
    }

    /**
     * A NameNotFoundException for the app's own package is rethrown unchecked, so callers see a
     * RuntimeException.
     */
    private static int getAppVersionCode() {
        try {
            PackageInfo packageInfo =
                    UnityPlayer.currentActivity.getPackageManager()
                            .getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not detect package name: " + e);
        }
    }

    private static boolean checkGooglePlayServices() {
        boolean result = true;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        // SERVICE_VERSION_UPDATE_REQUIRED is accepted like SUCCESS. Any other status is logged and
        // returns false, and no resolution dialog is shown.
        switch (status) {
            case ConnectionResult.SUCCESS:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                result = true;
                break;
            }
            default: {
                Log.e(TAG, "Device does not support 'Google Play Services'. [ ErrorCode: " + status + " ]");
                result = false;
                break;
            }
        }

        return result;
    }
}
