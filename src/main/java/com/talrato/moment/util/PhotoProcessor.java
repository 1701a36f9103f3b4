/*
 * Image helpers for captured photos: a single shared face detector, a brightening color filter,
 * and saving a photo as an encrypted JPEG. saveEncryptedJpeg writes a plain JPEG to a per-user
 * path, encrypts it into a second per-user path through encryptFile, and deletes the plain file
 * whether or not encryption succeeds. The key, algorithm and cipher transformation all come from
 * TalratoLib.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.TalratoLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PhotoProcessor {

    private static com.google.android.gms.vision.face.FaceDetector faceDetector;

    /**
     * The detector is built once with the first context passed in and then reused for every later
     * call, whatever context those calls pass.
     */
    public static com.google.android.gms.vision.face.FaceDetector getFaceDetector(Context context) {
        if (faceDetector == null) {
            // set up preferences
            faceDetector = new com.google.android.gms.vision.face.FaceDetector.Builder(context)
                    .setTrackingEnabled(false)
                    .setLandmarkType(1)
                    .setClassificationType(0)
                    .build();
        }
        return faceDetector;
    }

    public static Bitmap applyDefaultFilter(Bitmap bitmap) {

        return applyColorMatrix(bitmap, 0.1f);
    }

    /**
     * Identity matrix plus an equal offset on red, green and blue, with alpha unchanged, so this
     * brightens the image rather than turning it gray. With ratio 0.1 the offset is (int) 25.5 =
     * 25 on each channel, clamped at 255.
     */
    public static Bitmap applyColorMatrix(Bitmap bitmap, float ratio) {
        ColorMatrix colorMatrix_Gray = new ColorMatrix();
        colorMatrix_Gray.reset();

        float[] array = new float[5 * 4];

        array[0] = 1;
        array[1] = 0;
        array[2] = 0;
        array[3] = 0;
        array[4] = (int) (ratio * 255);

        array[5] = 0;
        array[6] = 1;
        array[7] = 0;
        array[8] = 0;
        array[9] = (int) (ratio * 255);

        array[10] = 0;
        array[11] = 0;
        array[12] = 1;
        array[13] = 0;
        array[14] = (int) (ratio * 255);

        array[15] = 0;
        array[16] = 0;
        array[17] = 0;
        array[18] = 1;
        array[19] = 0;

        colorMatrix_Gray.set(array);

        // 新建一个相同尺寸的Bitmap对象
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix_Gray));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return dstBitmap;
    }

    public static File saveEncryptedJpeg(Bitmap bitmap) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        File file = getPhotoFile(false);
        BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);

        File encrypted = getPhotoFile(true);
        try {
            encryptFile(file, encrypted);
        } finally {
            // Deleting in finally means the unencrypted JPEG does not remain on disk even when
            // encryption throws.
            file.delete();
        }

        return encrypted;
    }

    private static void encryptFile(File input, File output) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        FileInputStream fis = new FileInputStream(input);
        FileOutputStream fos = new FileOutputStream(output);

        SecretKeySpec skeySpec = new SecretKeySpec(TalratoLib.getGeoCipherKey(), TalratoLib.getGeoCipherAlgorithm());
        Cipher cipher= Cipher.getInstance(TalratoLib.getGeoCipherTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        CipherInputStream cis = new CipherInputStream(fis, cipher);

        byte[] b = new byte[1024];
        int i;
        // Encryption happens while reading through the cipher stream, in chunks of up to 1024
        // bytes that are copied to the output.
        while ((i = cis.read(b)) != -1) {
            fos.write(b, 0, i);
        }

        fos.flush();
        fis.close();
        fos.close();
        cis.close();
    }

    public static File getPhotoFile(boolean encrypted) {
        // The file name is a hash of a format string applied to the current user id, chosen by the
        // encrypted flag.
        return FileUtils.getPhotoFile(HashUtils.hash(String.format(encrypted ? "%s_f.jpg" : "", AccountStore.getCurrentUserId())));
    }
}
