// Stand-in for the Salesforce Marketing Cloud SDK's MarketingCloudConfig (not served from Maven
// Central): only the members this program calls. Holds the settings given to the builder.
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

/**
 * Holds the builder's settings, keeping the application context rather than the context given.
 */
public final class MarketingCloudConfig {

    final Context context;
    final String applicationId;
    final String accessToken;
    final String marketingCloudServerUrl;
    final boolean inboxEnabled;
    final NotificationCustomizationOptions notificationCustomizationOptions;
    final boolean delayRegistrationUntilContactKeyIsSet;

    private MarketingCloudConfig(Builder b, Context context) {
        this.context = context.getApplicationContext();
        applicationId = b.applicationId;
        accessToken = b.accessToken;
        marketingCloudServerUrl = b.marketingCloudServerUrl;
        inboxEnabled = b.inboxEnabled;
        notificationCustomizationOptions = b.notificationCustomizationOptions;
        delayRegistrationUntilContactKeyIsSet = b.delayRegistrationUntilContactKeyIsSet;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String applicationId;
        private String accessToken;
        private String marketingCloudServerUrl;
        private boolean inboxEnabled;
        private NotificationCustomizationOptions notificationCustomizationOptions;
        private boolean delayRegistrationUntilContactKeyIsSet;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setMarketingCloudServerUrl(String url) {
            this.marketingCloudServerUrl = url;
            return this;
        }

        public Builder setInboxEnabled(boolean enabled) {
            this.inboxEnabled = enabled;
            return this;
        }

        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
            this.notificationCustomizationOptions = options;
            return this;
        }

        public Builder setDelayRegistrationUntilContactKeyIsSet(boolean delay) {
            this.delayRegistrationUntilContactKeyIsSet = delay;
            return this;
        }

        /**
         * Nothing is checked here, so a missing application id, access token or server URL still
         * builds, unlike the SDK's builder, which rejects them.
         */
        public MarketingCloudConfig build(Context context) {
            return new MarketingCloudConfig(this, context);
        }
    }
}
