// Stand-in for Honor WearKit (not served here): no wearable is reachable: every call fails.
package com.hihonor.mcs.fitness.wear.api.p2p;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.api.connect.WearKitClient;
import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.task.Task;

public class P2pClient extends WearKitClient {
    private String peerPkgName;
    private String peerFingerPrint;

    public P2pClient(Context context) {
        super(context);
    }

    private static <T> Task<T> unavailable() {
        return Task.fromException(new IllegalStateException("no wearable device is connected"));
    }

    public P2pClient setPeerPkgName(String peerPkgName) {
        this.peerPkgName = peerPkgName;
        return this;
    }

    public P2pClient setPeerFingerPrint(String peerFingerPrint) {
        this.peerFingerPrint = peerFingerPrint;
        return this;
    }

    public Task<Boolean> isAppInstalled(Device device, String pkgName) {
        return unavailable();
    }

    /**
     * The callback is never called here and the task fails at once, unlike the library, which
     * reports the ping result through the callback.
     */
    public Task<Void> ping(Device device, PingCallback callback) {
        return unavailable();
    }

    public Task<Void> send(Device device, Message message, SendCallback callback) {
        return unavailable();
    }

    public Task<Void> registerReceiver(Device device, Receiver receiver) {
        return unavailable();
    }

    public Task<Void> unregisterReceiver(Receiver receiver) {
        return unavailable();
    }
}
