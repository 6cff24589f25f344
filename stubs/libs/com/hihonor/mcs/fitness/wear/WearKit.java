// Stand-in for Honor WearKit (not served here): hands out clients that find no wearable.
package com.hihonor.mcs.fitness.wear;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.api.auth.AuthClient;
import com.hihonor.mcs.fitness.wear.api.device.DeviceClient;
import com.hihonor.mcs.fitness.wear.api.p2p.P2pClient;

public final class WearKit {
    private WearKit() {
    }

    public static AuthClient getAuthClient(Context context) {
        return new AuthClient(context);
    }

    public static DeviceClient getDeviceClient(Context context) {
        return new DeviceClient(context);
    }

    public static P2pClient getP2pClient(Context context) {
        return new P2pClient(context);
    }
}
