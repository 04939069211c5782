package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.navkit.map.Color;
import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.Layer;
import com.obsatro.navkit.map.Line;
import com.obsatro.navkit.map.LineBuilder;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * A line through the points in the given order, not closed. It keeps a float buffer for direct
 * rendering, and a native Line once added to a map layer.
 */
public class Polyline extends Primitive {
    @NonNull
    private final FloatBuffer mCoordinates;
    @NonNull
    private float[] mColor;
    @Nullable
    private Line mLine;
    @Nullable
    private Layer mLayer;
    @Nullable
    private VertexBuffer mBuffer;
    @NonNull
    private final List<GeoPoint> mPoints;
    private float mWidth;


    //package-protected
    Polyline(PolylineBuilder builder) {
        super(builder.isVisible(), builder.isSelectable(), builder.getZIndex());
        // The buffer holds COORDINATES_PER_VERTEX floats per point. isTouched and the vertex
        // buffer both read it.
        mCoordinates = DataBufferUtilities.generateBufferFromPoints(builder.getPoints());
        // This runs before mLine exists, so constructing a polyline never notifies listeners.
        setColor(builder.getColor());
        mWidth = builder.getWidth();
        // The polyline shares the builder's list. Points added to the builder afterwards reach
        // addTo but not mCoordinates.
        mPoints = builder.getPoints();
    }

    /**
     * Sets the color of polyline (ARGB format).
     *
     * @param color the new ARGB color value of polyline.
     */
    public void setColor(int color) {
        mColor = ColorUtilities.colorToRGBA(color);
        if (mLine != null) {
            notifyDataChanged();
        }
    }

    /**
     * @return the color of polyline (in ARGB format)
     */
    public int getColor() {
        return ColorUtilities.colorFromRGBA(mColor);
    }

    /**
     * Sets the width of polyline.
     *
     * @param width the new width of polyline.
     */
    public void setWidth(float width) {
        mWidth = width;
        if (mLine != null) {
            notifyDataChanged();
        }
    }

    /**
     * Gets the width of polyline.
     *
     * @return the width of polyline.
     */
    public float getWidth() {
        return mWidth;
    }

    /**
     * Change the visibility of this polyline.
     *
     * @param isVisible {@code true} if the polyline should be visible, {@code false}
     * otherwise.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        super.setVisibility(isVisible);
        // Becoming visible always notifies, even before addTo. Hiding notifies only when a native
        // line exists.
        if (mLine != null || isVisible) {
            notifyDataChanged();
        }
    }

    /**
     * Updates the primitive before rendering.
     */
    @Override
    public void update() {
        // A released polyline only frees its buffer; the buffer is not rebuilt while it is marked.
        if (isMarkedForRemove()) {
            if (mBuffer != null) {
                mBuffer.delete();
            }
        } else if (!isValid()) {
            // Rebuilds the vertex buffer whenever it is missing or no longer valid.
            mBuffer = new VertexBuffer(mCoordinates);
        }
    }

    /**
     * Scopes {@link RenderState} set, adjusts it accordingly and calls
     * {@link RenderTarget#draw(VertexBuffer, RenderState)}.
     *
     * @param target             rendering target
     * @param defaultRenderState state set in {@code target} before invoking the {@code draw()}
     */
    @Override
    void render(RenderTarget target, RenderState defaultRenderState) {
        if (!isValid() || !isVisible()) {
            return;
        }
        defaultRenderState.setColor(mColor);
        defaultRenderState.setTexture(null);
        defaultRenderState.setLineWidth(mWidth);
        defaultRenderState.setPrimitiveType(PrimitiveType.LINES);
        // The same buffer is drawn twice, first as line segments and then as points, reusing the
        // adjusted state.
        target.draw(mBuffer, defaultRenderState);
        defaultRenderState.setPrimitiveType(PrimitiveType.POINTS);
        target.draw(mBuffer, defaultRenderState);
    }

    /**
     * @return {@code true} if this primitive represents a valid state for rendering. This method is
     * called before rendering to check if buffer wasn't destroyed accidentally.
     */
    @Override
    public boolean isValid() {
        return (mBuffer != null && mBuffer.isValid());
    }

    /**
     * Removes polyline from the map and releases memory.
     */
    public void remove() {
        // The polyline is marked for removal first, so a later update will not recreate the
        // buffer.
        release();
        if (mBuffer != null) {
            mBuffer.delete();
        }
        if (mLine != null && mLayer != null) {
            mLayer.removeLine(mLine);
            mLine.delete();
            mLine = null;
        }
    }

    @Override
    public Renderable selectTopMostRenderableAt(double[] touchPointNdc, double maxTransversal) {
        return (isVisible() && isSelectable() &&
                isTouched(touchPointNdc, maxTransversal)) ? this : null;
    }

    @Override
    void addTo(@NonNull Layer mapLayer) {
        LineBuilder lineBuilder = new LineBuilder();

        for (GeoPoint point : mPoints) {
            lineBuilder.addCoordinate(new Coordinate(point.getLatitude(), point.getLongitude()));
        }
        lineBuilder.setWidth(mWidth);
        // The color is applied to the native line only when the width is positive.
        if (mWidth > 0) {
            lineBuilder.setColor(new Color(mColor[0], mColor[1], mColor[2], mColor[3]));
        }
        mLine = mapLayer.addLine(lineBuilder);
        mLayer = mapLayer;
    }

    @Override
    void removeFrom(@NonNull Layer mapLayer) {
        if (mLine != null) {
            mapLayer.removeLine(mLine);
            mLine.delete();
            mLine = null;
            mLayer = null;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Hash and equality cover color, coordinates and width, but not the point list or the
        // native line. Changing color or width changes the hash.
        result = prime * result + Arrays.hashCode(mColor);
        result = prime * result + mCoordinates.hashCode();
        result = prime * result + Float.floatToIntBits(mWidth);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof Polyline)) {
            return false;
        }
        final Polyline other = (Polyline) obj;
        return Arrays.equals(mColor, other.mColor) && mCoordinates.equals(
                other.mCoordinates) && Float.floatToIntBits(
                mWidth) == Float.floatToIntBits(other.mWidth);
    }

    private boolean isTouched(double[] touchPointNdc, double maxTransversal) {
        // A limit of 6 floats gives 3 vertices and segments 0-1 and 1-2. Fewer than 2 vertices
        // give no segment, so the result is false.
        int coordinatesCount = mCoordinates.limit() / COORDINATES_PER_VERTEX;

        for (int i = 0; i < coordinatesCount - 1; ++i) {
            int xLineNdc1Offset = i * Primitive.COORDINATES_PER_VERTEX;
            int yLineNdc1Offset = i * Primitive.COORDINATES_PER_VERTEX + 1;
            // i stays below coordinatesCount - 1, so n is always i + 1 and the last segment never
            // wraps to the first vertex.
            int n = (i + 1) % coordinatesCount;
            int xLineNdc2Offset = n * Primitive.COORDINATES_PER_VERTEX;
            int yLineNdc2Offset = n * Primitive.COORDINATES_PER_VERTEX + 1;

            // Absolute get, so the buffer position does not affect the result.
            double[] lineNdc1 = {mCoordinates.get(xLineNdc1Offset), mCoordinates.get(yLineNdc1Offset)};
            double[] lineNdc2 = {mCoordinates.get(xLineNdc2Offset), mCoordinates.get(yLineNdc2Offset)};

            double distanceToSegment =
                    MathUtils.findDistanceToSegment(touchPointNdc, lineNdc1, lineNdc2);
            if (distanceToSegment <= maxTransversal) {
                return true;
            }
        }
        return false;
    }
}
