package com.drarovex.auth;

import java.util.HashMap;

/**
 * Holds a native handle created by init. The handle is freed only when this object is finalized.
 */
public class JD {
  private final String distinctId;
  private final long jdPtr;

  static {
    // Runs once on class load, before any native method can be called.
    System.loadLibrary("jd_auth");
  }

  public JD(String appKey, String appSecret, String distinctId) {
    this.distinctId = distinctId;
    this.jdPtr = init(appKey, appSecret);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    freeJd(this.jdPtr);
  }

  public String generateAuthorization(String method, String path, String contentType, String date, HashMap<String, String> params) {
    return this.generateAuthorization(this.jdPtr, method, path, contentType, date, params);
  }

  public String getDistinctId() {
    // The stored id goes through the native decrypt on every call.
    return decryptDistinctId(this.distinctId);
  }

  private native void freeJd(long ptr);

  private native String generateAuthorization(long ptr, String method, String path, String contentType, String date, HashMap<String, String> params);

  public native long init(String appKey, String appSecret);

  public static native String genDistinctId();

  private native String decryptDistinctId(String distinctId);
}
