// Stand-in for the Salesforce Marketing Cloud SDK's InitializationStatus (not served from Maven
// Central): only the members this program calls.
package com.salesforce.marketingcloud;

public final class InitializationStatus {

    private final boolean usable;
    private final String playServicesMessage;

    InitializationStatus(boolean usable, String playServicesMessage) {
        this.usable = usable;
        this.playServicesMessage = playServicesMessage;
    }

    public boolean isUsable() {
        return usable;
    }

    public String playServicesMessage() {
        return playServicesMessage;
    }
}
