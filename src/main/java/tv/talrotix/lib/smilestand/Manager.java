/*
 * Bridges Unity to the point SDK: each public method starts an SDK call and reports the outcome to
 * a Unity receiver object through UnitySendMessage. Results use string codes: "0" for success, "1"
 * for an authorization failure with error code -1, and "2" for any other failure. getCurrentPoint
 * passes the response JSON through instead. The static initialize must run before authentication,
 * getCurrentPoint or usePoint, because those reach the PlatformAuthentication that initialize
 * creates.
 */
package tv.talrotix.lib.smilestand;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.co.aldedor.smilestand.sdk.AccessTokenApiListener;
import jp.co.aldedor.smilestand.sdk.AuthorizationListener;
import jp.co.aldedor.smilestand.sdk.PointApiListener;
import jp.co.aldedor.smilestand.sdk.SmileStand;

public class Manager {
    /**
     * The shared singleton, the same object that initialize configures.
     */
    private SmileStand smileStand = SmileStand.getInstance();


    public static void initialize() {
        SmileStand.getInstance().initialize(UnityPlayer.currentActivity);
    }

    public void authentication() {
        String token = smileStand.getPlatformAuthentication().getAccessToken();

        // A held token skips the whole flow and reports success at once.
        if (token.length() != 0) {
            UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteAuthorization", "0");
        } else {
            smileStand.platformAuthentication(new AuthorizationListener() {
                @Override
                public void onAuthorizationFinished(boolean result, int errorcode, String text) {
                    // Authorization success alone is not reported; the access-token request must
                    // also succeed before "0" is sent, so a token failure after authorization
                    // still gives "2".
                    if (result) {
                        AccessTokenApiListener accessTokenApiListener = new AccessTokenApiListener() {

                            @Override
                            public void onTokenApiFinished(
                                    boolean isSuccess,
                                    String refreshToken, String text) {
                                if (isSuccess) {
                                    UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteAuthorization", "0");
                                } else {
                                    Log.e("AuthError", text);
                                    UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteAuthorization", "2");
                                }
                            }
                        };
                        // An empty member id is passed explicitly; the SDK would map null to the
                        // same empty string.
                        smileStand.accessTokenAPIRequest(accessTokenApiListener, "");
                    } else if (!result && errorcode == -1) {
                        Log.e("AuthError", errorcode + ":" + text);
                        UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteAuthorization", "1");
                    } else {
                        Log.e("AuthError", errorcode + ":" + text);
                        UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteAuthorization", "2");
                    }
                }
            });
        }
    }

    public void getCurrentPoint() {

        PointApiListener pointApiListener = new PointApiListener() {

            @Override
            public void onPointApiFinished(boolean result, String json,
                                           String errortxt) {

                // The result flag is ignored and whatever json string arrives is forwarded, so
                // failure reaches Unity only through the payload.
                try {
                    UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteGetCurrentPoint", json);
                } catch (NumberFormatException e) {
                    UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteGetCurrentPoint", "-1");
                }

            }
        };

        smileStand.pointAPIRequest(pointApiListener);
    }

    public void usePoint(int consumePoint) {

        PointApiListener usePointApi = new PointApiListener() {

            @Override
            public void onPointApiFinished(boolean result, String value, String errortxt) {
                // The response value and error text are dropped; only the result flag decides
                // between "0" and "2".
                if (result) {
                    UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteUsePoint", "0");
                } else {
                    UnityPlayer.UnitySendMessage("DydoPointManager", "OnCompleteUsePoint", "2");
                }
            }
        };
        // Converted to a decimal string, e.g. 150 becomes "150"; item code and comment are sent
        // empty.
        String point = String.valueOf(consumePoint);
        smileStand.usePointApiRequest(usePointApi, point, "", "");
    }
}
