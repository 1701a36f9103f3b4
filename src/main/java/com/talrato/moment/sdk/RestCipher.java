/*
 * Encrypts request bodies and decrypts answers with a javax.crypto Cipher. The algorithm and
 * transformation names come from TalratoLib, and the bytes of the API key string serve as the key.
 */
package com.talrato.moment.sdk;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class RestCipher {
  public static byte[] encrypt(String key, String data)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    // getBytes uses the platform charset, which is UTF-8 on Android.
    final byte[] bytes = data.getBytes();

    byte[] paddedData = null;
    // Zero-pads the body up to a multiple of 8 bytes, so 13 bytes become 16 and 16 bytes stay 16.
    if (bytes.length % 8 != 0) {
      paddedData = new byte[bytes.length + 8 - bytes.length % 8];
      System.arraycopy(bytes, 0, paddedData, 0, bytes.length);
    } else {
      paddedData = bytes;
    }

    final SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), TalratoLib.getRestTxCipherAlgorithm());
    Cipher encryptCipher = Cipher.getInstance(TalratoLib.getRestTxCipherTransformation());
    encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    return encryptCipher.doFinal(paddedData);
  }

  public static String decrypt(String key, byte[] encryptedData, int length)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    final SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), TalratoLib.getRestTxCipherAlgorithm());
    Cipher decryptCipher = Cipher.getInstance(TalratoLib.getRestTxCipherTransformation());
    decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec);
    byte[] decryptedData = decryptCipher.doFinal(encryptedData);
    // The padding is cut off using the length from the answer's prefix; a length of 0 or less
    // keeps every decrypted byte.
    return new String(decryptedData, 0, length > 0 ? length : decryptedData.length);
  }
}
