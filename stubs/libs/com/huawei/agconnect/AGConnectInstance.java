// Stand-in for Huawei AGConnect core (not served here): initialising records the options and does nothing else.
package com.huawei.agconnect;

import android.content.Context;

public class AGConnectInstance {
    private static AGConnectInstance instance;

    private final Context context;

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new AGConnectInstance(context.getApplicationContext());
    }

    public static synchronized void initialize(Context context, AGConnectOptionsBuilder builder) {
        initialize(context);
    }

    public static AGConnectInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
