// Stand-in for the Salesforce Marketing Cloud SDK's PushMessageManager (not served from Maven
// Central): only the members this program calls. Keeps the push flag and token in memory and, like
// the SDK, shows a Marketing Cloud message (data "_sid" = "SFMC") as a notification while push is
// enabled: title "title", text "alert"; a tap opens the app's launch activity with the extras
// channelId ("_sid"), deeplink ("_od", the open-direct payload) and id (the notification id).
package com.salesforce.marketingcloud.messages.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

import java.util.Map;
import java.util.Random;

public class PushMessageManager {

    private static final String CHANNEL_ID = "com.salesforce.marketingcloud.DEFAULT_CHANNEL";

    private final Context context;
    private final NotificationCustomizationOptions options;
    private final Random random = new Random();
    private volatile boolean pushEnabled = true;
    private volatile String pushToken;

    public PushMessageManager(Context context, NotificationCustomizationOptions options) {
        this.context = context;
        this.options = options;
    }

    public static boolean isMarketingCloudPush(Map<String, String> data) {
        return data != null && "SFMC".equals(data.get("_sid"));
    }

    public void enablePush() {
        pushEnabled = true;
    }

    public void disablePush() {
        pushEnabled = false;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    public boolean handleMessage(RemoteMessage message) {
        return handleMessage(message.getData());
    }

    public boolean handleMessage(Map<String, String> data) {
        if (!isMarketingCloudPush(data) || !pushEnabled) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Marketing", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = random.nextInt(Integer.MAX_VALUE);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(context.getPackageName());
        }
        intent.putExtra("channelId", data.get("_sid"))
                .putExtra("deeplink", data.containsKey("_od") ? data.get("_od") : "")
                .putExtra("id", id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(options != null ? options.smallIconResId : android.R.drawable.ic_dialog_info)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("alert"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
        return true;
    }
}
