// Stand-in for Honor WearKit (not served here): progress and result of a send.
package com.hihonor.mcs.fitness.wear.api.p2p;

public interface SendCallback {
    void onSendResult(int resultCode);

    void onSendProgress(long progress);
}
