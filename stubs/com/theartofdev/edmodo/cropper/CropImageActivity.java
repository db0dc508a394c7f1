/* Stand-in for Android-Image-Cropper's CropImageActivity: no crop UI; it takes the centred area of the
   source image at the requested aspect ratio, saves it as JPEG in the cache and returns it. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        int ax = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int ay = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int quality = in.getIntExtra(CropImage.EXTRA_QUALITY, 90);
        Intent out = new Intent();
        try {
            Bitmap bitmap;
            if (source.getScheme() == null || "file".equals(source.getScheme())) {
                bitmap = BitmapFactory.decodeFile(source.getPath());
            } else {
                InputStream is = getContentResolver().openInputStream(source);
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    if (is != null) is.close();
                }
            }
            if (bitmap == null) throw new IllegalArgumentException("not an image: " + source);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            Rect rect = new Rect(0, 0, w, h);
            if (ax > 0 && ay > 0) {
                if (w * ay > h * ax) {
                    int cw = h * ax / ay;
                    rect = new Rect((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
                } else {
                    int ch = w * ay / ax;
                    rect = new Rect(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } finally {
                fos.close();
            }
            out.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            out.putExtra(CropImage.EXTRA_RESULT_RECT, rect);
            setResult(RESULT_OK, out);
        } catch (Exception e) {
            out.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, out);
        }
        finish();
    }
}
