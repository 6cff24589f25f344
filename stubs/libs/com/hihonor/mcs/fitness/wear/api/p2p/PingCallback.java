// Stand-in for Honor WearKit (not served here): answer to a ping.
package com.hihonor.mcs.fitness.wear.api.p2p;

public interface PingCallback {
    void onPingResult(int errCode);
}
