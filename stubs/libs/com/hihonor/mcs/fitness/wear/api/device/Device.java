// Stand-in for Honor WearKit (not served here): a paired wearable.
package com.hihonor.mcs.fitness.wear.api.device;

public class Device {
    private String deviceName;
    private String uuid;
    private boolean connected;

    public String getDeviceName() {
        return deviceName;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isConnected() {
        return connected;
    }
}
