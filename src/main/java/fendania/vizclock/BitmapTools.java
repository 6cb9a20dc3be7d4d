/*
 * Bitmap helpers that load large images without decoding them at full size, and that resize and
 * save them. The decode paths first run a bounds-only pass to read the size, then pick a
 * subsampling factor and decode again with it. saveURIAsPNGImageToDisk adds a resize to about 2.5
 * megapixels and a last resize to the exact target size before writing a PNG.
 */
package fendania.vizclock;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTools {
    private static final String TAG = "BitmapTools";


    /**
     * Returns 1 when the image already fits both limits. Example: a 4000x3000 image with 1000x1000
     * requested takes the height branch, and 3000/1000 rounds to 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        L.log(Log.DEBUG, "calculateInSampleSize", "width: " + width + ", height: " + height);
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Scale by the ratio of the shorter side to its requested size.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String imgPath, int reqSize) {
        L.log(Log.DEBUG, "decodeSampledBitmapFromFile", "Getting image size");
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth and
        // outHeight in options.
        BitmapFactory.decodeFile(imgPath, options);

        // Adjust dimensions if needed
        options.inSampleSize = BitmapTools.calculateInSampleSize(options, reqSize, reqSize);
        L.log(Log.DEBUG, "decodeSampledBitmapFromFile", "Loading file with sample size: " + options.inSampleSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Takes height before width. The whole source is scaled by a matrix with factors
     * newWidth/width and newHeight/height, so the aspect ratio is not kept, and filtering is off.
     */
    public static Bitmap createdResizedBitmap(Bitmap mainBitmap, int newHeight, int newWidth) {
        // Resize Image
        int width = mainBitmap.getWidth();
        int height = mainBitmap.getHeight();

        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(mainBitmap,
                0, 0, width, height,
                matrix, false);
    }


    /**
     * Returns true only after the PNG is written. It returns false when the content does not
     * decode to an image or an IOException occurs.
     */
    public static boolean saveURIAsPNGImageToDisk(ContentResolver cr, Uri uriImage, int destWidth, int destHeight, File destination) {
        FileOutputStream output;
        Bitmap bitmap;
        InputStream in = null;
        try {
            //Load image dimensions
            in = cr.openInputStream(uriImage);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                // The bounds pass uses up the stream, so it is closed here and the URI is opened
                // again for the real decode.
                in.close();
            }

            // Find the smallest scale that brings the pixel count down to 2.5 megapixels
            int scale = 1;
            // Finds the smallest integer scale for which width*height/scale² is at most 2,500,000.
            // Example: 4000x3000 is 12,000,000 pixels; scale 2 gives 3,000,000, still too many,
            // and scale 3 gives about 1,333,333, so the loop stops at 3, which is then lowered to
            // 2 below.
            while ((options.outWidth * options.outHeight) * (1 / Math.pow(scale, 2)) > 2500000) {
                scale++;
            }
            L.log(Log.DEBUG, TAG, "scale = " + scale + ", orig-width: " + options.outWidth + ", orig - height:" + options.outHeight);
            in = cr.openInputStream(uriImage);
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
                scaleOptions.inSampleSize = scale;
                bitmap = BitmapFactory.decodeStream(in, null, scaleOptions);

                // resize to desired dimensions
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                L.log(Log.DEBUG, TAG,
                        "1th scale operation dimensions - width: " + width + ", height:" + height);

                // Solves x*y = 2,500,000 with x/y equal to the decoded aspect ratio. For
                // 2000x1500: y = sqrt(2,500,000/1.333) ≈ 1369 and x ≈ 1369/1500*2000 ≈ 1826, both
                // truncated to int.
                double y = Math.sqrt(2500000 / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x,
                        (int) y, true);
                // The intermediate bitmap is recycled at once so that only the smaller copy stays
                // in memory.
                bitmap.recycle();
                bitmap = scaledBitmap;

                System.gc();
            } else {
                bitmap = BitmapFactory.decodeStream(in);

            }
            if (in != null) {
                in.close();
            }
            // The content is not an image
            if (bitmap == null) {
                return false;
            }
            L.log(Log.DEBUG, TAG,
                    "bitmap size - width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
            // Resize Image
            try {
                // This last resize stretches to destWidth x destHeight whatever the source aspect
                // ratio is.
                Bitmap mainBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
                L.log(Log.DEBUG, TAG, "Saving image as: " + destination.getAbsolutePath());
                output = new FileOutputStream(destination);
                // PNG is lossless, so the quality value 90 does not change the output.
                mainBitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
                output.close();
                mainBitmap.recycle();
                bitmap.recycle();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } catch (IOException e) {
            L.log(Log.DEBUG, TAG, e.getMessage(), e);
        } finally {
            // Closes the stream that a failed decode or resize left open
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                L.log(Log.DEBUG, TAG, e.getMessage(), e);
            }
        }
        return false;
    }

}
