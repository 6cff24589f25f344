// Stand-in for Honor WearKit (not served here): receives messages from the wearable.
package com.hihonor.mcs.fitness.wear.api.p2p;

public interface Receiver {
    void onReceiveMessage(Message message);
}
