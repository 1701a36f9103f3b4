/*
 * Gives static access to values held in a native library, which is loaded when the class is first
 * used. These include the default REST API key and the REST cipher names that ApiClient and
 * RestCipher read, plus geo-cipher, database and other keys.
 */
package com.talrato.moment.sdk;

public class TalratoLib {
  static {
    System.loadLibrary("talrato-lib");
  }

  public static native String getGeoDatabasePassword();

  public static native String getGeoCipherTransformation();

  public static native String getGeoCipherAlgorithm();

  public static native byte[] getGeoCipherIvParameter();

  public static native byte[] getGeoCipherKey();

  public static native String getRestApiKey();

  public static native String getRestCipherAlgorithm();

  public static native String getRestCipherTransformation();

  public static native String getRestTxCipherAlgorithm();

  public static native String getRestTxCipherTransformation();

  public static native String getFirebaseApiKey();

  public static native String getFirebaseApplicationId();

  public static native String getTestPublishableKey();
}
