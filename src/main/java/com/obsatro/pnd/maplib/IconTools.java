package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A private helper class with static methods that perform multiple Android
 * specific operations.
 *
 */
final class IconTools {
    private static final String TAG = IconTools.class.getSimpleName();
    private static final int QUALITY_LOSSY = 85;
    private static final int QUALITY_LOSSLESS = 100;

    private IconTools() {
        // Should only access through static methods.
    }

    /**
     * Cache a Drawable or Bitmap.
     *
     * @param context  The context needed for this operation.
     * @param drawable The Drawable to cache.
     * @return The cache location as String if successful, otherwise null is returned.
     * @throws MarkerOperationException if the image cannot be cached.
     */
    public static String cacheDrawable(final Context context, final Drawable drawable) throws MarkerOperationException {
        assert drawable != null;
        final Bitmap image = drawableToBitmap(drawable);
        // Reached when a BitmapDrawable holds no bitmap, or another drawable has no intrinsic
        // size.
        if (image == null) {
            throw new MarkerOperationException("Unable to convert Drawable to Bitmap.");
        }
        return saveImageToExternalCache(context, image);
    }

    /**
     * Stores the given bitmap in the external cache directory of the application.
     *
     * @param context   The context.
     * @param bitmapImg The bitmap to store.
     * @return The cache location as String if successful, otherwise null is returned.
     */
    @SuppressFBWarnings("NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG")
    static String saveImageToExternalCache(final Context context, final Bitmap bitmapImg) {
        String cachedUri;
        try {
            String fileExtension;
            // JPEG has no alpha channel, so images with transparency are stored as PNG and all
            // others as the smaller JPEG.
            if (bitmapImg.hasAlpha()) {
                fileExtension = ".png";
            } else {
                fileExtension = ".jpg";
            }
            // The file name comes from the bitmap's hashCode, so caching the same Bitmap instance
            // again overwrites the same file.
            final String fileLocation = context.getExternalCacheDir() + "/" + bitmapImg.hashCode() + fileExtension;
            final BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(fileLocation));
            if (bitmapImg.hasAlpha()) {
                // PNG is lossless, and Android ignores the quality value for it.
                bitmapImg.compress(Bitmap.CompressFormat.PNG, QUALITY_LOSSLESS, stream);
            } else {
                bitmapImg.compress(Bitmap.CompressFormat.JPEG, QUALITY_LOSSY, stream);
            }
            stream.close();
            cachedUri = fileLocation;
        } catch (IOException ioException) {
            Log.e(TAG, "Unable to cache icon image", ioException);
            cachedUri = null;
        }

        return cachedUri;
    }

    /**
     * Transform a given Drawable into a Bitmap.
     *
     * @param drawable The input drawable to create a Bitmap from.
     * @return The newly created Bitmap based on the input Drawable.
     */
    static Bitmap drawableToBitmap(final Drawable drawable) {
        final Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Drawables without an intrinsic size report -1 here, and createBitmap would throw
            // IllegalArgumentException for a width or height of zero or less.
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
