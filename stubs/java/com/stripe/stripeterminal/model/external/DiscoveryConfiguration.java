// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

public class DiscoveryConfiguration {

    public final DeviceType deviceType;
    public final boolean isSimulated;

    public DiscoveryConfiguration(int timeout, DeviceType deviceType, boolean isSimulated) {
        this.deviceType = deviceType;
        this.isSimulated = isSimulated;
    }
}
