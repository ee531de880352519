/*
 * Wraps one MD5 digest: update feeds bytes, digest returns the 16-byte result, and reset discards
 * what was fed.
 */
package com.lantelio.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Accumulates bytes and returns their 16-byte message digest.
 */
class DigestAccumulator {
  private MessageDigest md;

  DigestAccumulator() {
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e.toString());
    }
  }

  void reset() {
    md.reset();
  }

  /**
   * Only data[0..length) is digested.
   */
  void update(byte[] data, int length) {
    md.update(data, 0, length);
  }

  byte[] digest() {
    return md.digest();
  }
}
