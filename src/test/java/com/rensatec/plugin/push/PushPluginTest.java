/*
 * Drives the push plugin end to end under Robolectric: each test sends a JSON command through a
 * WebPluginManager bound to a WebView, runs the main looper, and parses the reply out of the last
 * script the WebView evaluated. Behind the plugin sits a PushManager with a single Salesforce
 * handler. Messages and tokens reach it through PushMessagingService, the way Firebase delivers
 * them. Shown notifications are read from the shadowed NotificationManager, and their tap intents
 * are read from each notification's content intent. Setup makes sure a default FirebaseApp exists
 * before the plugin is built.
 */
package com.rensatec.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.push.NotificationChannel;
import com.rensatec.push.PushManager;
import com.rensatec.push.PushMessagingService;
import com.rensatec.push.salesforce.SalesforceConfig;
import com.rensatec.push.salesforce.SalesforceInbox;
import com.rensatec.push.salesforce.SalesforcePushHandler;
import com.salesforce.marketingcloud.MarketingCloudConfig;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView webView = new WebView(app);
    /**
     * The shadow of this manager lets the tests read the posted notifications and set whether
     * notifications are enabled.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private WebPluginManager manager;

    @Before
    public void setUp() {
        // FirebaseApp keeps its apps statically, and initializing a second default app throws. The
        // emptiness check lets setup run before every test in the same process.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("test-key").setProjectId("test").build());
        }
        // The config points at an endpoint under the reserved .invalid domain, so no real
        // Marketing Cloud server is reachable.
        SalesforcePushHandler salesforce = new SalesforcePushHandler(app, new SalesforceConfig("app", "token", "https://mc.invalid/"),
                android.R.drawable.ic_dialog_info, MarketingCloudConfig.builder(), null, new SalesforceInbox(), null);
        // This handler is the only one registered, so any serviceId it does not answer to finds no
        // handler.
        PushManager pushManager = new PushManager(app, Collections.singletonList(salesforce), android.R.drawable.ic_dialog_info,
                new NotificationChannel("push", "Notifications"));
        manager = new WebPluginManager(app, webView);
        manager.register(Collections.singletonList(new PushPlugin(pushManager)));
    }

    /**
     * Builds the bridge message the page would send, with a fixed callbackId. It then idles the
     * main looper so the reply posted there is evaluated before it is read. The reply script has
     * the form window.postMessage(<json>, '*'). The JSON is cut out between that prefix and the
     * last ", '*')" and parsed, so the caller gets the plugin's answer object with its event or
     * error member.
     */
    private JsonObject call(String command, String params) {
        manager.dispatch("{\"pluginId\":\"PushPlugin\",\"commandId\":\"" + command + "\",\"callbackId\":\"c1\",\"params\":" + params + "}");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return JsonParser.parseString(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')"))).getAsJsonObject();
    }

    /**
     * Arguments come in key, value pairs; an odd count reads past the end of the array and throws.
     * A from entry is always added, as on a message Firebase delivers.
     */
    private static RemoteMessage message(String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * The Intent saved in the notification's PendingIntent is what the app receives when the user
     * taps the notification.
     */
    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void setOptionsThenGetOptionsAnswersTheNewState() {
        // One setoptions call changes push and geolocation together, so the getoptions that
        // follows shows whether both flags were stored.
        call("setoptions", "{\"serviceId\":\"salesforce\",\"options\":{\"enablePush\":false,\"enableGeolocation\":true,\"setContactKey\":\"c\"}}");
        JsonObject event = call("getoptions", "{\"serviceId\":\"salesforce\"}").getAsJsonObject("event");
        assertEquals(false, event.get("isEnabled").getAsBoolean());
        assertEquals(true, event.get("isGeolocationEnabled").getAsBoolean());
    }

    @Test
    public void unregisterAndRegisterFlipIsEnabled() {
        call("unregister", "{\"serviceId\":\"salesforce\"}");
        assertEquals(false, call("getoptions", "{\"serviceId\":\"salesforce\"}").getAsJsonObject("event").get("isEnabled").getAsBoolean());
        call("register", "{\"serviceId\":\"salesforce\"}");
        assertEquals(true, call("getoptions", "{\"serviceId\":\"salesforce\"}").getAsJsonObject("event").get("isEnabled").getAsBoolean());
    }

    @Test
    public void unknownServiceAnswersHandlerNotFound() {
        // No handler matches the serviceId other, so the plugin answers with an error object of
        // code 404 instead of an event.
        assertEquals(404, call("register", "{\"serviceId\":\"other\"}").getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void marketingCloudMessageShowsNotificationAndIsListed() {
        // The service is built and created through Robolectric, so its onCreate runs before a
        // message is delivered.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // The assertions below show the _sid value reaching the tap intent as channelId, the _od
        // value as deeplink, and the message being listed with origin salesforce and its alert in
        // data.
        service.onMessageReceived(message("_sid", "SFMC", "alert", "Hello", "_od", "{\"page\":\"offers\"}"));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("SFMC", tapIntent(shown).getStringExtra("channelId"));
        assertEquals("{\"page\":\"offers\"}", tapIntent(shown).getStringExtra("deeplink"));
        // getnotifications takes null params and answers an array in event; its first entry is the
        // message just received.
        JsonObject push = call("getnotifications", "null").getAsJsonArray("event").get(0).getAsJsonObject();
        assertEquals("salesforce", push.get("origin").getAsString());
        assertEquals("Hello", push.getAsJsonObject("data").get("alert").getAsString());
    }

    @Test
    public void otherMessageShowsPlainNotificationWithItsData() {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // A message without the _sid key gets a tap intent that carries isNotification and the
        // data map as JSON. That JSON holds only kind, not the from entry.
        service.onMessageReceived(message("kind", "news"));

        Intent tap = tapIntent(shadowOf(notifications).getAllNotifications().get(0));
        assertTrue(tap.getBooleanExtra("isNotification", false));
        assertEquals("{\"kind\":\"news\"}", tap.getStringExtra("notificationData"));
    }

    @Test
    public void registrationTokenIsTheOneFirebaseGave() {
        // The token passed to onNewToken is what getregistrationtoken reports as registrationId.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("fcm-token");
        assertEquals("fcm-token", call("getregistrationtoken", "null").getAsJsonObject("event").get("registrationId").getAsString());
    }

    @Test
    public void permissionStatusFollowsNotificationManager() {
        // The reported status follows the shadow's enabled flag: 1 while notifications are
        // disabled and 2 once they are enabled again.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(1, call("getpermissionstatus", "null").getAsJsonObject("event").get("status").getAsInt());
        shadowOf(notifications).setNotificationsEnabled(true);
        assertEquals(2, call("getpermissionstatus", "null").getAsJsonObject("event").get("status").getAsInt());
    }
}
