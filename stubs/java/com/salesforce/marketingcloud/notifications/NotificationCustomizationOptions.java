// Stand-in for the Salesforce Marketing Cloud SDK's NotificationCustomizationOptions (not served
// from Maven Central): only the members this program calls.
package com.salesforce.marketingcloud.notifications;

public final class NotificationCustomizationOptions {

    public final int smallIconResId;

    private NotificationCustomizationOptions(int smallIconResId) {
        this.smallIconResId = smallIconResId;
    }

    public static NotificationCustomizationOptions create(int smallIconResId) {
        return new NotificationCustomizationOptions(smallIconResId);
    }
}
