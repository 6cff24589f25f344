// Stand-in for Honor WearKit (not served here): base of the WearKit clients.
package com.hihonor.mcs.fitness.wear.api.connect;

import android.content.Context;

public class WearKitClient {
    protected final Context context;

    protected WearKitClient(Context context) {
        this.context = context;
    }
}
