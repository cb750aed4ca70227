/*
 * Handles cloud-messaging intents delivered by the package's BroadcastReceiver. For a data message
 * it copies title, text and ticker from the extras into a JSON object and posts a notification
 * that opens the Unity proxy activity. It then forwards the same JSON to Unity's OnMessage handler
 * through the gcm Manager. Deleted-message and send-error intents are only logged. After the
 * checks, the intent goes back to BroadcastReceiver.completeWakefulIntent whether or not its
 * extras were empty.
 */
package tv.talrotix.lib.unity.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentService extends android.app.IntentService {
    private static final String TAG = IntentService.class.getSimpleName();

    /**
     * These names serve both as the extras keys read and as the JSON keys sent to Unity.
     */
    private static final String KEY_CONTENT_TITLE = "content_title";
    private static final String KEY_CONTENT_TEXT = "content_text";
    private static final String KEY_TICKER = "ticker";

    /**
     * notify with a fixed id replaces the previous notification, so at most one from this service
     * is shown at a time.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * With FLAG_UPDATE_CURRENT and this fixed request code, every notification reuses one
     * PendingIntent.
     */
    private static final int REQUEST_CODE = 1001;

    public IntentService() {
        super(IntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!intent.getExtras().isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // The message type is a single string, so at most one of these three checks matches.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                JSONObject json = parseExtras(intent);
                if (json != null) {
                    sendNotification(json);
                }
            }

            if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, "Deleted messages on server: " + intent.getExtras().toString());
            }

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Send error: " + intent.getExtras().toString());
            }
        }

        BroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Returns null when content_title is missing. Text defaults to "" and ticker to the title, so
     * extras holding only content_title "Hi" give
     * {"content_title":"Hi","content_text":"","ticker":"Hi"}.
     */
    private JSONObject parseExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        JSONObject json = new JSONObject();

        try {
            if (!extras.containsKey(KEY_CONTENT_TITLE)) {
                Log.e(TAG, "Extra does not contained 'content_title' key.");
                json = null;
            } else {
                String contentTitle = extras.getString(KEY_CONTENT_TITLE);
                String contentText = "";
                String ticker = "";

                if (extras.containsKey(KEY_CONTENT_TEXT)) {
                    contentText = extras.getString(KEY_CONTENT_TEXT);
                }
                if (extras.containsKey(KEY_TICKER)) {
                    ticker = extras.getString(KEY_TICKER);
                } else {
                    ticker = contentTitle;
                }

                json.put(KEY_CONTENT_TITLE, contentTitle);
                json.put(KEY_CONTENT_TEXT, contentText);
                json.put(KEY_TICKER, ticker);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failure to parse Extras.");
        }

        return json;
    }

    private void sendNotification(JSONObject json) {

        Intent intent = new Intent(this, UnityPlayerProxyActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(
                this,
                REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        try {
            int iconId = getResources().getIdentifier("app_icon", "drawable", getPackageName());
            builder.setSmallIcon(iconId);
            builder.setContentIntent(pIntent);
            // getString throws when a key is absent, e.g. when an extra held a non-string value
            // and putting the resulting null dropped the key; then nothing is posted and Unity is
            // not told.
            builder.setTicker(json.getString(KEY_TICKER));
            builder.setContentText(json.getString(KEY_CONTENT_TEXT));
            builder.setContentTitle(json.getString(KEY_CONTENT_TITLE));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return;
        }

        NotificationManager manager =
                (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());

        // Unity hears of a message only after its notification has been posted.
        Manager.sendMessageToUnity(Manager.METHOD_NAME_ON_MESSAGE, json.toString());
    }
}
