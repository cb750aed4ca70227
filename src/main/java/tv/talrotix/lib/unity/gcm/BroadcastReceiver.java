package tv.talrotix.lib.unity.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them on to {@link IntentService}, holding a wake lock until the
 * service completes the intent.
 */
public class BroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), IntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
