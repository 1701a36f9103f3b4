/*
 * Stand-in for simple-crop-image-lib's CropImage activity (eu.janmuller.android.simplecropimage,
 * no Maven artifact): crops the image at "image-path" to the largest centred rectangle of the
 * aspect aspectX:aspectY, scales it to outputX x outputY when "scale" is set, writes it back to
 * "image-path" as JPEG and returns that path as the result. It shows no crop frame to drag.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0);
        int w = source.getWidth(), h = source.getHeight();
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) w = h * ax / ay;
            else h = w * ay / ax;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int ox = in.getIntExtra("outputX", 0), oy = in.getIntExtra("outputY", 0);
        if (in.getBooleanExtra("scale", false) && ox > 0 && oy > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, ox, oy, true);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
