/*
 * Small string helpers for hex encoding, random identifiers and MD5 digests through Guava; the
 * methods share no state.
 */
package com.talrato.moment.util;

import com.google.common.base.Charsets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.util.UUID;

public class HashUtils {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  public static String toHex(byte[] bytes, boolean reverse) {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      int v = bytes[i] & 0xFF;
      // With reverse set, byte i is written to the mirrored slot, so the last byte leads the
      // string.
      int j = 2 * (reverse ? bytes.length - i - 1 : i);
      chars[j] = HEX_DIGITS[v >>> 4];
      chars[j + 1] = HEX_DIGITS[v & 0x0F];
    }
    // Strips leading zeros but keeps one character: {0x00, 0x0A} gives "000a" and then "a", and
    // all zero bytes give "0".
    return new String(chars).replaceFirst("^0+(?!$)", "");
  }

  public static String randomId() {
    // A random UUID with its hyphens removed, leaving 32 hex digits.
    return UUID.randomUUID().toString().replaceAll("\\-", "");
  }

  public static String hashTwice(String object) {
    HashFunction hashFunction = Hashing.md5();
    // The inner MD5 is rendered as lowercase hex, and that text is hashed again as UTF-8.
    return hashFunction.hashString(hashFunction.hashString(object, Charsets.UTF_8).toString(), Charsets.UTF_8).toString();
  }

  public static String hash(String object) {
    HashFunction hashFunction = Hashing.md5();
    return hashFunction.hashString(object, Charsets.UTF_8).toString();
  }
}
