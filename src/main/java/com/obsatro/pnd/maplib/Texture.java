/*
 * Base for drawable-resource textures: it stores the context and resource id, and the constructor
 * rejects an id that the context's resources cannot resolve. Width and height are left for a
 * subclass's loadTexture to fill in. Alpha is clamped to 0..1. Equality and hashing combine
 * context, resource id, alpha, width and height.
 */
package com.obsatro.pnd.maplib;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

/**
 * Represents a texture which can be drawn in OpenGL
 * <p>
 * Holds properties such as width, height and alpha.
 */
abstract class Texture {
    protected final @DrawableRes int mResourceId;
    protected final @NonNull Context mContext;

    protected int mHeight;
    protected int mWidth;
    private float mAlpha = 1.0f;

    protected Texture(@NonNull Context context, @DrawableRes int resourceId) {
        mContext = context;
        mResourceId = resourceId;

        // Fails early with IllegalArgumentException, so every constructed texture refers to a
        // resource that resolved at creation time.
        if(!resourceExists()) {
            throw new IllegalArgumentException("Cannot load resource with ID " + resourceId);
        }
    }

    abstract void loadTexture(boolean linearInterpolation);

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        // Clamps to [0, 1]: for example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        mAlpha = Math.max(0.0f, Math.min(1.0f, alpha));
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Texture) {
            Texture other = (Texture)o;
            // Alpha counts as equal when the two values differ by less than Renderable.EPSILON, so
            // tiny float differences do not break equality.
            result = mContext.equals(other.mContext) && mResourceId==other.mResourceId && Math
                .abs(mAlpha - other.mAlpha) < Renderable.EPSILON && mWidth==other.mWidth && mHeight==other.mHeight;
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int p1 = 1;
        final int p2 = 3;
        final int p3 = 5;
        final int p4 = 7;
        final int p5 = 13;
        int hash = p1;
        hash += mContext.hashCode();
        hash *= p2;
        hash += mResourceId;
        hash *= p3;
        // Alpha is scaled by 1000 and truncated, so 0.5 adds 500.
        hash += (int) (1000 * mAlpha);
        hash *= p4;
        hash += mWidth;
        hash *= p5;
        hash += mHeight;
        return hash;
    }

    /**
     * Tries to load the drawable and reports false when the lookup throws, instead of letting the
     * exception escape.
     */
    private boolean resourceExists() {
        boolean exists = false;

        try {
            mContext.getResources().getDrawable(mResourceId);
            exists = true;
        } catch (NullPointerException e) {
        } catch (Resources.NotFoundException e) {
        }

        return exists;
    }
}
