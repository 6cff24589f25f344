// Stand-in for Huawei AGConnect core (not served here): reads the agconnect-services.json options.
package com.huawei.agconnect;

import android.content.Context;

import java.io.InputStream;

public class AGConnectOptionsBuilder {
    private InputStream inputStream;

    public AGConnectOptionsBuilder setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
