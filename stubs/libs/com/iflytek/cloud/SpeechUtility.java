// Stand-in for iFlytek MSC speech SDK (not served here): the speech service is unavailable, so createUtility
// answers null and nothing is initialised.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        return null;
    }

    public static SpeechUtility getUtility() {
        return null;
    }
}
