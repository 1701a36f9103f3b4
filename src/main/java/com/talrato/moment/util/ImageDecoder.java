package com.talrato.moment.util;

import com.talrato.moment.sdk.TalratoLib;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads an encoded image back to its plain bytes: the app's image cipher (TalratoLib's, as
 * PhotoProcessor encrypts a photo and Unity decrypts its resources) under the given key.
 */
public class ImageDecoder {

	public static byte[] decode(byte[] key, File file) throws IOException, GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TalratoLib.getGeoCipherTransformation());
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, TalratoLib.getGeoCipherAlgorithm()));
		return cipher.doFinal(Files.toByteArray(file));
	}
}
