package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.navkit.map.Color;
import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.Layer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A closed area through the points in the given order, filled with a colour or a texture and
 * outlined with a border. It keeps float buffers for direct rendering, and a native polygon once
 * added to a map layer.
 */
public class Polygon extends Primitive {
    private static final float ALPHA_MAX = 255.0f;

    @NonNull
    private final List<GeoPoint> mPoints;
    /**
     * The outline as a closed ring: the first point is repeated at the end, so the border draws
     * as one line strip and every edge is a pair of consecutive vertices.
     */
    @NonNull
    private final FloatBuffer mOutline;
    @NonNull
    private final FloatBuffer mFillVertices;
    /**
     * Anchor around which the shader tiles a texture.
     */
    @NonNull
    private final GeoPoint mCenter;
    @NonNull
    private float[] mBorderColor;
    @NonNull
    private float[] mFillColor;
    private float mBorderWidth;
    @Nullable
    private Texture mTexture;
    @Nullable
    private VertexBuffer mFillBuffer;
    @Nullable
    private VertexBuffer mOutlineBuffer;
    @Nullable
    private com.obsatro.navkit.map.Polygon mPolygon;
    /**
     * Set by changes the native polygon cannot take in place (border, visibility, z-index), and
     * cleared when addTo builds a new native polygon.
     */
    private boolean mNeedsRebuilding;

    //package-protected
    Polygon(final PolygonBuilder builder) {
        super(builder.isVisible(), builder.isSelectable(), builder.getZIndex());
        // A copy, so points added to the builder afterwards reach neither the buffers nor addTo.
        mPoints = new ArrayList<>(builder.getPoints());
        mBorderColor = ColorUtilities.colorToRGBA(builder.getBorderColor());
        mFillColor = ColorUtilities.colorToRGBA(builder.getFillColor());
        mBorderWidth = builder.getBorderWidth();
        mCenter = GeoPoint.calculateCenterPoint(mPoints);

        final List<GeoPoint> ring = new ArrayList<>(mPoints);
        if (!ring.isEmpty()) {
            ring.add(ring.get(0));
        }
        mOutline = DataBufferUtilities.generateBufferFromPoints(ring);

        // The tessellator only cuts ears from a counter-clockwise ring, so a clockwise one is
        // handed over reversed.
        final List<GeoPoint> fillRing = new ArrayList<>(mPoints);
        if (signedArea(fillRing) < 0) {
            Collections.reverse(fillRing);
        }
        mFillVertices = new Tessellator().tesselate(DataBufferUtilities.generateBufferFromPoints(fillRing));

        if (builder.isTextureMode()) {
            if (MapControllerRichfield.isRichfieldCapable()) {
                mTexture = new TextureRichfield(builder.getContext(), builder.getTextureId());
            } else {
                mTexture = new TextureMichi(builder.getContext(), builder.getTextureId());
            }
            mTexture.setAlpha(builder.getTextureAlpha() / ALPHA_MAX);
        }
    }

    /**
     * Sets the border color of polygon (ARGB format).
     *
     * @param color the new ARGB color value of the border.
     */
    public void setBorderColor(final int color) {
        mBorderColor = ColorUtilities.colorToRGBA(color);
        requestRebuilding();
    }

    /**
     * @return the border color of polygon (in ARGB format)
     */
    public int getBorderColor() {
        return ColorUtilities.colorFromRGBA(mBorderColor);
    }

    /**
     * Sets the fill color of polygon (ARGB format).
     *
     * @param color the new ARGB color value of the fill.
     */
    public void setFillColor(final int color) {
        mFillColor = ColorUtilities.colorToRGBA(color);
        // The native polygon takes a fill color in place, so no rebuilding is needed.
        if (mPolygon != null) {
            mPolygon.setFillColor(createNativeFillColor());
            notifyDataChanged();
        }
    }

    /**
     * @return the fill color of polygon (in ARGB format)
     */
    public int getFillColor() {
        return ColorUtilities.colorFromRGBA(mFillColor);
    }

    /**
     * Sets the width of the border.
     *
     * @param width the new width of the border; 0 draws no border.
     */
    public void setBorderWidth(final float width) {
        mBorderWidth = width;
        requestRebuilding();
    }

    /**
     * Sets the transparency of the texture. A polygon without texture is not changed.
     *
     * @param alpha The alpha value, from 0 (fully transparent) to 255 (fully visible).
     */
    public void setTextureAlpha(final int alpha) {
        if (mTexture != null) {
            mTexture.setAlpha(alpha / ALPHA_MAX);
            // On the native polygon the texture alpha is the fill alpha, set in place.
            if (mPolygon != null) {
                mPolygon.setFillColor(createNativeFillColor());
                notifyDataChanged();
            }
        }
    }

    /**
     * @return {@code true} if the native polygon can't show the last change in place and must be
     * removed from its layer and added again.
     */
    boolean needsRebuilding() {
        return mNeedsRebuilding;
    }

    /**
     * Change the visibility of this polygon.
     *
     * @param isVisible {@code true} if the polygon should be visible, {@code false} otherwise.
     */
    @Override
    public void setVisibility(final boolean isVisible) {
        super.setVisibility(isVisible);
        mNeedsRebuilding = true;
        // Becoming visible always notifies, even before addTo. Hiding notifies only when a native
        // polygon exists.
        if ((mPolygon != null) || isVisible) {
            notifyDataChanged();
        }
    }

    @Override
    public void setZIndex(final int zIndex) {
        // The native layer draws in insertion order, so a new z-index means adding it again.
        mNeedsRebuilding = true;
        super.setZIndex(zIndex);
    }

    /**
     * Updates the primitive before rendering.
     */
    @Override
    public void update() {
        // A released polygon only frees its buffers; they are not rebuilt while it is marked.
        if (isMarkedForRemove()) {
            deleteBuffers();
        } else if (!isValid()) {
            if (mTexture != null) {
                mTexture.loadTexture(true);
            }
            mFillBuffer = new VertexBuffer(mFillVertices);
            mOutlineBuffer = new VertexBuffer(mOutline);
        }
    }

    /**
     * Scopes {@link RenderState} set, adjusts it accordingly and calls
     * {@link RenderTarget#draw(VertexBuffer, RenderState)}: the fill as triangles, then a border of
     * positive width as a line strip and as points at its corners.
     *
     * @param target             rendering target
     * @param defaultRenderState state set in {@code target} before invoking the {@code draw()}
     */
    @Override
    void render(final RenderTarget target, final RenderState defaultRenderState) {
        if (!isValid() || !isVisible()) {
            return;
        }
        if (mTexture != null) {
            // Because of this cast, the path only works while mTexture is a TextureRichfield.
            defaultRenderState.setTexture((TextureRichfield) mTexture);
            defaultRenderState.setAnchorPoint(mCenter);
        } else {
            defaultRenderState.setTexture(null);
            defaultRenderState.setColor(mFillColor);
        }
        defaultRenderState.setPrimitiveType(PrimitiveType.TRIANGLES);
        target.draw(mFillBuffer, defaultRenderState);

        if (mBorderWidth > 0) {
            defaultRenderState.setTexture(null);
            defaultRenderState.setColor(mBorderColor);
            defaultRenderState.setLineWidth(mBorderWidth);
            defaultRenderState.setPrimitiveType(PrimitiveType.LINES);
            target.draw(mOutlineBuffer, defaultRenderState);
            // The points round off the corners where the line segments meet.
            defaultRenderState.setPrimitiveType(PrimitiveType.POINTS);
            target.draw(mOutlineBuffer, defaultRenderState);
        }
    }

    /**
     * @return {@code true} if this primitive represents a valid state for rendering. This method is
     * called before rendering to check if buffers weren't destroyed accidentally.
     */
    @Override
    public boolean isValid() {
        return (mFillBuffer != null) && mFillBuffer.isValid() && (mOutlineBuffer != null)
                && mOutlineBuffer.isValid();
    }

    /**
     * Selects this polygon when the point, {longitude, latitude} in degrees, lies inside its
     * outline or within {@code maxTransversal} degrees of its border.
     */
    @Nullable
    @Override
    public Renderable selectTopMostRenderableAt(final double[] touchPoint, final double maxTransversal) {
        return (isVisible() && isSelectable() && isTouched(touchPoint, maxTransversal)) ? this : null;
    }

    @Override
    void addTo(@NonNull final Layer mapLayer) {
        final com.obsatro.navkit.map.PolygonBuilder builder = new com.obsatro.navkit.map.PolygonBuilder();
        for (final GeoPoint point : mPoints) {
            builder.addCoordinate(new Coordinate(point.getLatitude(), point.getLongitude()));
        }
        builder.setFillColor(createNativeFillColor());
        builder.setOutlineColor(new Color(mBorderColor[0], mBorderColor[1], mBorderColor[2], mBorderColor[3]));
        builder.setOutlineWidth(mBorderWidth);
        if (mTexture != null) {
            // Because of this cast, this path requires the TextureMichi that the constructor
            // creates when Richfield is not available.
            final TextureMichi texture = (TextureMichi) mTexture;
            texture.loadTexture(true);
            builder.setTexture(texture.getUri().toString(), true);
        }
        mPolygon = mapLayer.addPolygon(builder);
        mNeedsRebuilding = false;
    }

    @Override
    void removeFrom(@NonNull final Layer mapLayer) {
        if (mPolygon != null) {
            mapLayer.removePolygon(mPolygon);
            mPolygon.delete();
            mPolygon = null;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Hash and equality cover colors, border width, outline and texture, but not the native
        // polygon.
        result = prime * result + Arrays.hashCode(mBorderColor);
        result = prime * result + Arrays.hashCode(mFillColor);
        result = prime * result + Float.floatToIntBits(mBorderWidth);
        result = prime * result + mOutline.hashCode();
        result = prime * result + ((mTexture == null) ? 0 : mTexture.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof Polygon)) {
            return false;
        }
        final Polygon other = (Polygon) obj;
        return Arrays.equals(mBorderColor, other.mBorderColor)
                && Arrays.equals(mFillColor, other.mFillColor)
                && Float.floatToIntBits(mBorderWidth) == Float.floatToIntBits(other.mBorderWidth)
                && mOutline.equals(other.mOutline)
                && ((mTexture == null) ? (other.mTexture == null) : mTexture.equals(other.mTexture));
    }

    private void requestRebuilding() {
        mNeedsRebuilding = true;
        if (mPolygon != null) {
            notifyDataChanged();
        }
    }

    /**
     * With a texture the fill alpha carries the texture alpha, as in {@link ImageOverlay}.
     */
    private Color createNativeFillColor() {
        final float alpha = (mTexture != null) ? mTexture.getAlpha() : mFillColor[3];
        return new Color(mFillColor[0], mFillColor[1], mFillColor[2], alpha);
    }

    private boolean isTouched(final double[] touchPoint, final double maxTransversal) {
        // The closed ring has one more vertex than edges.
        final int edgeCount = (mOutline.limit() / COORDINATES_PER_VERTEX) - 1;
        boolean isInside = false;

        for (int i = 0; i < edgeCount; ++i) {
            final double[] start = {mOutline.get(i * COORDINATES_PER_VERTEX),
                    mOutline.get(i * COORDINATES_PER_VERTEX + 1)};
            final double[] end = {mOutline.get((i + 1) * COORDINATES_PER_VERTEX),
                    mOutline.get((i + 1) * COORDINATES_PER_VERTEX + 1)};

            if (MathUtils.findDistanceToSegment(touchPoint, start, end) <= maxTransversal) {
                return true;
            }

            // Even-odd rule: count the edges that cross the horizontal ray going east from the
            // point. An edge spans the point's y when exactly one end lies above it, so a vertex
            // on the ray is counted once.
            if (((start[1] > touchPoint[1]) != (end[1] > touchPoint[1]))
                    && (touchPoint[0] < start[0] + (touchPoint[1] - start[1]) * (end[0] - start[0]) / (end[1] - start[1]))) {
                isInside = !isInside;
            }
        }
        return isInside;
    }

    /**
     * Twice the signed area of the ring in longitude and latitude; positive when the points go
     * counter-clockwise.
     */
    private static double signedArea(final List<GeoPoint> points) {
        double area = 0;
        for (int i = 0; i < points.size(); ++i) {
            final GeoPoint current = points.get(i);
            final GeoPoint next = points.get((i + 1) % points.size());
            area += current.getLongitude() * next.getLatitude() - next.getLongitude() * current.getLatitude();
        }
        return area;
    }

    private void deleteBuffers() {
        if (mFillBuffer != null) {
            mFillBuffer.delete();
        }
        if (mOutlineBuffer != null) {
            mOutlineBuffer.delete();
        }
        if (mTexture instanceof TextureRichfield) {
            ((TextureRichfield) mTexture).delete();
        }
    }
}
