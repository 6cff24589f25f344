/*
 * Supplies a key and a secret through two getters.
 */
package com.drarovex.sdk.network;

public interface NetworkCredentials {
  String getKey();

  String getSecret();
}
