/*
 * Implements the texture as a GL texture object created lazily. The first loadTexture generates an
 * id, binds it, sets filtering and repeat wrapping, decodes the resource bitmap at its native
 * pixel size, records width and height, uploads it as level 0 and frees the bitmap. delete()
 * releases the GL object and resets the id, so a later loadTexture builds the texture again.
 */
package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

/**
 * OpenGL ES texture.
 */
class TextureRichfield extends Texture {

    /**
     * -1 means no GL texture exists yet; loadTexture and delete() both rely on this marker.
     */
    private int mTextureId = -1;

    public TextureRichfield(@NonNull Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public void delete() {
        GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
        mTextureId = -1;
    }

    int getId() {
        return mTextureId;
    }

    @Override
    void loadTexture(boolean linearInterpolation) {

        // Only the first call does any work, so a later call with a different interpolation flag
        // changes nothing until delete() has run.
        if (mTextureId == -1) {
            acquireId();

            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // The glTexParameteri calls below act on the currently bound texture, so binding must
            // happen first.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

            int interpolation = linearInterpolation ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, interpolation);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, interpolation);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without this, the decoder scales the bitmap for the screen density, and the recorded
            // size would differ from the image's pixels.
            options.inScaled = false;
            Bitmap textureBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResourceId, options);
            if (textureBitmap == null) {
                // Vector and other XML drawables pass the constructor's check but decode to null.
                delete();
                throw new IllegalArgumentException("Cannot decode resource with ID " + mResourceId);
            }

            mWidth = textureBitmap.getWidth();
            mHeight = textureBitmap.getHeight();

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
            // texImage2D has already copied the pixels into GL, so the bitmap's memory can be
            // freed at once.
            textureBitmap.recycle();

            OpenGL.errorCheck();
        }
    }

    private void acquireId() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
    }
}
