// Stand-in for the Ximalaya OpenSDK (not served here): base of the response models.
package com.ximalaya.ting.android.opensdk.model;

public class XimalayaResponse {
}
