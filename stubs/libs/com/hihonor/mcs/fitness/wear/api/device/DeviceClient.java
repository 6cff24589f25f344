// Stand-in for Honor WearKit (not served here): no wearable is paired here.
package com.hihonor.mcs.fitness.wear.api.device;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.api.connect.WearKitClient;
import com.hihonor.mcs.fitness.wear.task.Task;

import java.util.ArrayList;
import java.util.List;

public class DeviceClient extends WearKitClient {
    public DeviceClient(Context context) {
        super(context);
    }

    public Task<Boolean> hasAvailableDevices() {
        return Task.fromResult(false);
    }

    public Task<List<Device>> getBondedDevices() {
        return Task.fromResult(new ArrayList<>());
    }
}
