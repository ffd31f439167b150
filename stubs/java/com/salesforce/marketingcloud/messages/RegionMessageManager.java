// Stand-in for the Salesforce Marketing Cloud SDK's RegionMessageManager (not served from Maven
// Central): only the members this program calls; keeps the geofence flag in memory.
package com.salesforce.marketingcloud.messages;

public class RegionMessageManager {

    private volatile boolean geofenceMessagingEnabled;

    public boolean enableGeofenceMessaging() {
        geofenceMessagingEnabled = true;
        return true;
    }

    public void disableGeofenceMessaging() {
        geofenceMessagingEnabled = false;
    }

    public boolean isGeofenceMessagingEnabled() {
        return geofenceMessagingEnabled;
    }
}
