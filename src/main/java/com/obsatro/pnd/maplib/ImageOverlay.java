/*
 * Turns two anchor corners into a textured rectangle drawn on the map in one of two ways, picked
 * by the texture type that setImage chooses. With a TextureRichfield, update builds a VertexBuffer
 * from the tessellated corners and render draws it with the fixed texture coordinates. With a
 * TextureMichi, addTo hands the four corners and the texture URI to a navkit polygon on a layer.
 * Alpha is kept on the texture and, on the polygon path, copied into the fill colour. Hit testing
 * uses the bounding box of the tessellated vertices.
 */
package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.navkit.map.Color;
import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.Layer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a overlay.
 *
 */
public class ImageOverlay extends Primitive {
    /**
     * Maps the public 0–255 alpha onto the texture's 0–1 range, e.g. 128 becomes about 0.502.
     */
    private static final float ALPHA_MAX = 255.0f;

    /**
     * Starting values for the running max and min in hit testing; they lie outside GeoPoint's
     * clamped ±180/±90 range, so the first vertex replaces them.
     */
    private static final float EXTREME_LOW = -1000.0f;
    private static final float EXTREME_HIGH = 1000.0f;

    private static final FloatBuffer TEXTURE_POINTS;
    static {
        // Six vertices of two 4-byte floats each, 48 bytes, matching the 8-byte stride the shader
        // uses.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(
                6 * 8
        );
        // GL reads this direct buffer as raw memory, so it must use the device's byte order.
        buffer.order(ByteOrder.nativeOrder());

        TEXTURE_POINTS = buffer.asFloatBuffer();
        // One (u, v) pair per vertex of two triangles, drawn with PrimitiveType.TRIANGLES, so this
        // order has to line up with the six vertices the tessellator produces.
        TEXTURE_POINTS.put(new float[] {
                1.0f, 0.0f,
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        });
        ((Buffer) TEXTURE_POINTS).flip();
    }

    /**
     * Corners in the order north-west, south-west, south-east, north-east; addTo passes them on in
     * this order.
     */
    @NonNull
    private final List<GeoPoint> mPoints = new ArrayList<>();
    /**
     * Tessellated x,y pairs, used both for the GL buffer and for hit testing.
     */
    private final FloatBuffer mVertices;
    private Texture mTexture;
    /**
     * Stays null until update runs; isValid and render depend on it.
     */
    private VertexBuffer mVertexBuffer;
    /**
     * Set together by addTo and cleared by removeFrom, so they are non-null only while on a layer.
     */
    @Nullable
    private com.obsatro.navkit.map.Polygon mPolygon;
    @Nullable
    private Layer mLayer;

    /**
     * Both anchors are required, otherwise a NullPointerException is thrown.
     */
    ImageOverlay(final ImageOverlayBuilder builder) {
        super(builder.isVisible(), builder.isSelectable(), builder.getZIndex());

        final GeoPoint northWest = builder.getNorthWest();
        if (northWest == null) {
            throw new NullPointerException(
                    ImageOverlay.class.getSimpleName() + " is missing a North-West anchor point.");
        }

        final GeoPoint southEast = builder.getSouthEast();
        if (southEast == null) {
            throw new NullPointerException(
                    ImageOverlay.class.getSimpleName() + " is missing a South-East anchor point.");
        }

        this.mPoints.add(northWest);
        // The other two corners mix the anchors, e.g. north-west (52, 4) and south-east (51, 5)
        // give (51, 4) and (52, 5).
        this.mPoints.add(new GeoPoint(southEast.getLatitude(), northWest.getLongitude()));
        this.mPoints.add(southEast);
        this.mPoints.add(new GeoPoint(northWest.getLatitude(), southEast.getLongitude()));

        final FloatBuffer points = DataBufferUtilities.generateBufferFromPoints(this.mPoints);
        this.mVertices = new Tessellator().tesselate(points);

        // setImage has to run first because setAlpha writes into mTexture.
        setImage(builder.getContext(), builder.getResourceId());
        setAlpha(builder.getAlpha());
    }

    @Override
    public void update() {
        // Removal takes priority; otherwise GL resources are built only while no valid buffer
        // exists, so a valid overlay is left alone.
        if (isMarkedForRemove()) {
            deleteBuffers();
        } else if (!isValid()) {
            if (null != mTexture) {
                mTexture.loadTexture(true);
            }
            mVertexBuffer = new VertexBuffer(mVertices);
        }
    }

    @Override
    void render(final RenderTarget target, final RenderState state) {
        // The cast assumes the Richfield texture that setImage picks on that path.
        if (isValid() && isVisible()) {
            state.setTexture((TextureRichfield) mTexture);

            state.setTextureCoordinates(TEXTURE_POINTS);
            state.setPrimitiveType(PrimitiveType.TRIANGLES);

            target.draw(mVertexBuffer, state);
            // Resets the shared state so the next renderable does not inherit these coordinates.
            state.setTextureCoordinates(null);
        }
    }

    @Override
    public boolean isValid() {
        return (null != mVertexBuffer) && (mVertexBuffer.isValid());
    }

    /**
     * Frees GL resources and, only when addTo has run, also takes the polygon off its layer.
     */
    public void remove() {
        this.release();
        deleteBuffers();

        if ((null != mPolygon) && (null != mLayer)) {
            this.mLayer.removePolygon(mPolygon);
            mPolygon.delete();
            mPolygon = null;
        }
    }

    /**
     * Set the image for this overlay.
     *
     * @param context    The context.
     * @param resourceId The resourceId for the image.
     */
    public void setImage(final Context context, final int resourceId) {
        // Don't forget to clean up any existing texture.
        if ((null != this.mTexture) && (this.mTexture instanceof TextureRichfield)) {
            ((TextureRichfield) this.mTexture).delete();
        }

        // This choice decides the drawing path: a Richfield texture goes through update and
        // render, a Michi texture through addTo. Only a previous Richfield texture is deleted
        // above.
        if (MapControllerRichfield.isRichfieldCapable()) {
            this.mTexture = new TextureRichfield(context, resourceId);
        } else {
            this.mTexture = new TextureMichi(context, resourceId);
        }
    }

    /**
     * Selects on the axis-aligned box around the vertices, e.g. corners spanning x 4–5 and y 51–52
     * select a touch at (4.5, 51.5).
     */
    @Nullable
    @Override
    public Renderable selectTopMostRenderableAt(final double[] touchPoint, final double tolerance) {
        Renderable selectedRenderable = null;

        if (isVisible() && isSelectable()) {
            // Each vertex is read as the x at pointId and the y at pointId + 1.
            final int numberOfVertices = this.mVertices.limit() / COORDINATES_PER_VERTEX;
            float xForRightCorner = EXTREME_LOW;
            float yForTopCorner = EXTREME_LOW;
            float xForLeftCorner = EXTREME_HIGH;
            float yForLowCorner = EXTREME_HIGH;

            for (int i = 0; i < numberOfVertices; i++) {
                final int pointId = i * COORDINATES_PER_VERTEX;
                final int pointIdY = pointId + 1;
                final float x = this.mVertices.get(pointId);
                final float y = this.mVertices.get(pointIdY);

                xForRightCorner = Math.max(xForRightCorner, x);
                yForTopCorner = Math.max(yForTopCorner, y);
                xForLeftCorner = Math.min(xForLeftCorner, x);
                yForLowCorner = Math.min(yForLowCorner, y);
            }

            final RectF polygonBounds = new RectF(xForLeftCorner, yForLowCorner, xForRightCorner, yForTopCorner);
            // RectF.contains excludes the right and upper edges and never matches a box of zero
            // width or height.
            if (polygonBounds.contains((float) touchPoint[0], (float) touchPoint[1])) {
                selectedRenderable = this;
            }
        }
        return selectedRenderable;
    }

    /**
     * Hiding an overlay that is not on a map sends no notification.
     */
    @Override
    public void setVisibility(final boolean isVisible) {
        super.setVisibility(isVisible);

        // Only notify a data change when the polygon is currently on the map
        // or when we want to make the polygon visible.
        if ((null != this.mPolygon) || isVisible) {
            notifyDataChanged();
        }
    }

    @Override
    void addTo(@NonNull final Layer mapLayer) {
        final com.obsatro.navkit.map.PolygonBuilder builder = new com.obsatro.navkit.map.PolygonBuilder();
        for (final GeoPoint point : mPoints) {
            builder.addCoordinate(new Coordinate(point.getLatitude(), point.getLongitude()));
        }

        // The polygon path needs a TextureMichi; loadTexture runs before the URI is read.
        final TextureMichi texture = (TextureMichi) mTexture;
        texture.loadTexture(true);
        builder.setTexture(texture.getUri().toString(), true);

        mPolygon = mapLayer.addPolygon(builder);
        mLayer = mapLayer;

        // set the polygon alpha value to the current texture alpha
        setAlpha((int) (texture.getAlpha() * ALPHA_MAX));
    }

    @Override
    void removeFrom(@NonNull final Layer mapLayer) {
        // Does nothing if the overlay was never added.
        if (mPolygon != null) {
            mapLayer.removePolygon(mPolygon);
            mPolygon.delete();

            this.mPolygon = null;
            this.mLayer = null;
        }
    }

    /**
     * Set the transparency for this image.
     *
     * @param visibilityAlpha The alpha value to set. Must be in the range 0 - 255. Where 0 is fully
     *                        transparent and 255 is fully visible.
     */
    public void setAlpha(final int visibilityAlpha) {
        // The value is not clamped here; ImageOverlayBuilder.alpha clamps it to 0–255 before
        // construction.
        this.mTexture.setAlpha(visibilityAlpha / ALPHA_MAX);

        // Only supported for michi
        if (mTexture instanceof TextureMichi) {
            if (null != mPolygon) {
                final Color color = this.mPolygon.getFillColor();
                color.setAlpha(visibilityAlpha / ALPHA_MAX);
                this.mPolygon.setFillColor(color);
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Uses the same texture and vertex fields as equals, so objects that are equal get the
        // same hash.
        result = (result * prime) + ((this.mTexture == null) ? 0 : this.mTexture.hashCode());
        return (result * prime) + ((this.mVertices != null) ? this.mVertices.hashCode() : 0);
    }

    @Override
    public boolean equals(final Object inputObject) {
        boolean isEqual = false;
        if (this == inputObject) {
            isEqual = true;
        } else if (super.equals(inputObject)) {
            if (!(inputObject instanceof ImageOverlay)) {
                isEqual = false;
            } else {
                final ImageOverlay other = (ImageOverlay) inputObject;
                if (this.mTexture == null) {
                    if (other.mTexture != null) {
                        return false;
                    }
                } else if (!this.mTexture.equals(other.mTexture)) {
                    return false;
                }

                if (this.mVertices == null) {
                    isEqual = other.mVertices == null;
                } else if (this.mVertices.equals(other.mVertices)) {
                    isEqual = true;
                } else {
                    isEqual = false;
                }
            }
        }

        return isEqual;
    }

    /**
     * Shared by update and remove.
     */
    private void deleteBuffers() {
        if (null != mVertexBuffer) {
            mVertexBuffer.delete();
        }

        // Only a Richfield texture holds a GL texture; on Michi remove() still takes the polygon
        // off the layer.
        if (mTexture instanceof TextureRichfield) {
            ((TextureRichfield) mTexture).delete();
        }
    }
}
