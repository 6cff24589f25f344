// Stand-in for the Tencent QQ open SDK (not served here): only the privacy consent flag.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;
    private static String model;

    public static void setIsPermissionGranted(boolean granted, String buildModel) {
        permissionGranted = granted;
        model = buildModel;
    }
}
