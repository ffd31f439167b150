// Stand-in for the Salesforce Marketing Cloud SDK's MarketingCloudSdk (not served from Maven
// Central): only the members this program calls. It talks to no server: init makes an in-memory
// SDK at once (each init starts afresh), requestSdk runs the listener when one exists and keeps it
// until init otherwise.
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.messages.RegionMessageManager;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one SDK object per process that init replaces each time, always reporting it usable;
 * requestSdk runs its listener at once on the caller's thread, or queues it until init.
 */
public final class MarketingCloudSdk {

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> pending = new ArrayList<>();

    private final PushMessageManager pushMessageManager;
    private final RegionMessageManager regionMessageManager = new RegionMessageManager();
    private final RegistrationManager registrationManager = new RegistrationManager();

    private MarketingCloudSdk(MarketingCloudConfig config) {
        pushMessageManager = new PushMessageManager(config.context, config.notificationCustomizationOptions);
    }

    public static void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
        List<WhenReadyListener> ready;
        synchronized (MarketingCloudSdk.class) {
            instance = new MarketingCloudSdk(config);
            ready = new ArrayList<>(pending);
            pending.clear();
        }
        if (listener != null) {
            listener.complete(new InitializationStatus(true, null));
        }
        for (WhenReadyListener l : ready) {
            l.ready(instance);
        }
    }

    public static void requestSdk(WhenReadyListener listener) {
        MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            sdk = instance;
            if (sdk == null) {
                pending.add(listener);
                return;
            }
        }
        listener.ready(sdk);
    }

    public static synchronized MarketingCloudSdk getInstance() {
        return instance;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public RegionMessageManager getRegionMessageManager() {
        return regionMessageManager;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }
}
