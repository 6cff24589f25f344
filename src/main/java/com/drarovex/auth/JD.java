/*
 * Wraps a handle from JdAuth.init, made from the app key and secret, and builds authorization
 * strings through it from method, path, content type, date and parameters. The handle is freed in
 * finalize. The distinct id is stored as passed and run through decryptDistinctId on each
 * getDistinctId call.
 */
package com.drarovex.auth;

import java.util.HashMap;

public class JD {
  private final String distinctId;
  private final long jdPtr;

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
    return decryptDistinctId(this.distinctId);
  }

  // The native library jd_auth is not available: its methods are done by the stand-in JdAuth (stubs/libs).
  private void freeJd(long ptr) {
    JdAuth.free(ptr);
  }

  private String generateAuthorization(long ptr, String method, String path, String contentType, String date, HashMap<String, String> params) {
    return JdAuth.generateAuthorization(ptr, method, path, contentType, date, params);
  }

  public long init(String appKey, String appSecret) {
    return JdAuth.init(appKey, appSecret);
  }

  /**
   * Static, so it needs no handle and can be called before any JD exists.
   */
  public static String genDistinctId() {
    return JdAuth.genDistinctId();
  }

  private String decryptDistinctId(String distinctId) {
    return JdAuth.decryptDistinctId(distinctId);
  }
}
