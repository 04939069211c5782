package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Texture for the native map, which reads the image itself from a cached file.
 */
class TextureMichi extends Texture {

    /**
     * Null until loadTexture has cached the image, and loadTexture caches only while it is null.
     */
    @Nullable
    private Uri mUri;

    public TextureMichi(@NonNull final Context context, @DrawableRes final int resourceId) {
        super(context, resourceId);
    }

    @Override
    void loadTexture(final boolean linearInterpolation) {
        // The engine samples the image itself, so the interpolation choice does not apply here.
        if (mUri == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the resource's own pixel size instead of scaling it to the screen density.
            options.inScaled = false;
            final Bitmap textureBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResourceId, options);
            if (textureBitmap == null) {
                // Vector and other XML drawables pass the constructor's check but decode to null.
                throw new IllegalArgumentException("Cannot decode resource with ID " + mResourceId);
            }

            mWidth = textureBitmap.getWidth();
            mHeight = textureBitmap.getHeight();

            final String location = IconTools.saveImageToExternalCache(mContext, textureBitmap);
            // The file holds the pixels now, so the bitmap can be freed at once.
            textureBitmap.recycle();

            if (location != null) {
                mUri = Uri.fromFile(new File(location));
            }
        }
    }

    /**
     * @return the file the decoded image was cached to, or null before loadTexture or when caching
     * failed.
     */
    @Nullable
    Uri getUri() {
        return mUri;
    }
}
