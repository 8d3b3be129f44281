/*
 * Bitmap helpers: decode loads an image file sampled down toward a target size, resize scales to a
 * width, and rotate turns a bitmap by degrees.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class BitmapUtils {

    // decodes the file, sampled down so that it is not much bigger than width x height
    public static Bitmap decode(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels; a missing or
        // undecodable file leaves them unset.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int sampleSize = 1;
        if (options.outHeight > height || options.outWidth > width) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // Doubles while both halved sides still reach the target, giving a power of two. For
            // 4000x3000 into 1000x750 the halves are 2000x1500, so 1 becomes 2, then 2 becomes 4
            // (1000 and 750 still reach the target), then stops at 500; the result is 1000x750.
            while ((halfHeight / sampleSize) >= height && (halfWidth / sampleSize) >= width) {
                sampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    // scales the bitmap to the given width, keeping its ratio
    public static Bitmap resize(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        // The height keeps the ratio, so 800x600 at width 400 gives 300; Math.max keeps very flat
        // images at least 1 pixel tall.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same object unchanged.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back its input, which must then stay usable; otherwise the source
        // is recycled and callers must use only the result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
