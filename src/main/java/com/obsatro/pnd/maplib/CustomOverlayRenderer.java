/*
 * Draws a tree of renderables onto the map viewer's custom overlay layer with one GL shader
 * program held in a static field for all instances. Each surface change deletes and rebuilds that
 * program, caches its uniform locations and keeps a camera observer registered while the surface
 * has a size. The observer records the view corners and the look-at point, which each draw
 * callback uploads as uniforms before rendering the root layer. Drawing is skipped until the
 * program has an id, the layer holds something and the observer has reported both bounds and
 * look-at position.
 */
package com.obsatro.pnd.maplib;

import android.opengl.GLES20;
import android.util.Log;

import com.obsatro.mapviewer2.mapviewer.CMapViewer2;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2CameraObserver;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2CustomOverlaysHandler;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2WorldCoordinates;

import java.io.IOException;

/**
 * Custom Overlay Renderer that renders the primitives on the maplib-primitives map layer. A store
 * of all primitive artifacts is held.
 */
@SuppressFBWarnings({ "NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG" })
class CustomOverlayRenderer extends IMapViewer2CustomOverlaysHandler {

    private static final String TAG = CustomOverlayRenderer.class.getSimpleName();

    // Static and volatile, so every instance draws with the same program; the constructor only
    // builds it when none exists yet.
    private static volatile DefaultShaderProgram mProgram;

    private final RenderTarget mRenderTarget = new DefaultRenderTarget();

    private final RenderableLayer mRootRenderableLayer = new RenderableLayer();

    private boolean mHasRegisteredCameraObserver;

    private int mUniformDimensions = -1;
    private int mUniformLookat = -1;
    private int mUniformScale = -1;
    private int mUniformBottom = -1;
    private int mUniformTop = -1;

    private float mSurfaceWidth;
    private float mSurfaceHeight;

    private GeoPoint mTopLocation;

    private GeoPoint mBottomLocation;

    private GeoPoint mLookAtLocation;

    private final IMapViewer2CameraObserver mCameraObserver = new IMapViewer2CameraObserver() {
        @Override
        public void OnMapViewer2ViewBoundsChanged(CMapViewer2 aMapViewer,
                TiMapViewer2WorldCoordinates aFirstWorldCorner,
                TiMapViewer2WorldCoordinates aSecondWorldCorner) {
            // The second corner is kept as the top and the first as the bottom; render passes them
            // to u_top and u_bottom.
            mTopLocation = new GeoPoint(aSecondWorldCorner);
            mBottomLocation = new GeoPoint(aFirstWorldCorner);
        }

        @Override
        public void OnMapViewer2LookAtPositionChanged(CMapViewer2 aMapViewer,
                TiMapViewer2WorldCoordinates aPositionInViewportCenter) {
            mLookAtLocation = new GeoPoint(aPositionInViewportCenter);
        }
    };

    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public CustomOverlayRenderer() throws IOException {
        if (mProgram == null) {
            mProgram = new DefaultShaderProgram();
        }
    }

    public void addRenderable(Renderable renderable) {
        mRootRenderableLayer.add(renderable);
    }

    public void removeRenderable(Renderable renderable) {
        mRootRenderableLayer.remove(renderable);
    }

    public RenderableLayer getRootRenderableLayer() {
        return mRootRenderableLayer;
    }

    public void releaseResources() {
        mRootRenderableLayer.release();
    }

    @Override
    @SuppressFBWarnings({ "NM_METHOD_NAMING_CONVENTION" })
    public void OnMapViewer2SurfaceChanged(CMapViewer2 mapViewer, final long width, final long height) {

        // Kept as floats because they go straight into the u_viewport_size uniform.
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        // The program is deleted on every surface change, so the old one is dropped before any new
        // one is created.
        mProgram.delete();

        // With a zero width or height no program is created; uniforms are still looked up and the
        // camera observer is removed.
        if (width > 0 && height > 0) {
            try {
                mProgram.create();
                // A subclass returning false from onSurfaceChanged leaves no program and releases
                // every renderable.
                if (!onSurfaceChanged(mProgram, width, height)) {
                    // Surface isn't valid
                    mProgram.delete();
                    mRootRenderableLayer.release();
                }
            } catch (Shader.ShaderException e) {
                throw new RuntimeException("Cannot render custom overlay without shaders!", e);
            }

            registerCameraObserver(mapViewer);
        } else {
            onSurfaceChanged(mProgram, width, height);
            unregisterCameraObserver(mapViewer);
        }
    }

    private void registerCameraObserver(CMapViewer2 mapViewer) {
        // Unregistering first keeps repeated surface changes from registering the same observer
        // twice.
        unregisterCameraObserver(mapViewer);
        mapViewer.GetViewControl().RegisterCameraObserver(mCameraObserver);
        mHasRegisteredCameraObserver = true;
    }

    private void unregisterCameraObserver(CMapViewer2 mapViewer) {
        if (mHasRegisteredCameraObserver) {
            mapViewer.GetViewControl().UnregisterCameraObserver(mCameraObserver);
            mHasRegisteredCameraObserver = false;
        }
    }

    // Caches the uniform locations for render; the fields start at -1 until this runs, and this
    // version always reports the surface as valid.
    protected boolean onSurfaceChanged(ShaderProgram program, final long width, final long height) {
        mUniformDimensions = program.getUniformLocation("u_viewport_size");
        mUniformLookat = program.getUniformLocation("u_lookat");
        mUniformScale = program.getUniformLocation("u_scale");
        mUniformTop = program.getUniformLocation("u_top");
        mUniformBottom = program.getUniformLocation("u_bottom");
        return true;
    }

    @Override
    @SuppressFBWarnings({ "NM_METHOD_NAMING_CONVENTION" })
    public void OnMapViewer2CustomOverlayDraw(CMapViewer2 mapViewer,
            TiMapViewer2StockLayer customOverlayLayer) {
        // A negative id is taken to mean no usable program, as after a delete or a zero-sized
        // surface.
        if (mProgram.getId() < 0) {
            // Surface isn't valid
            Log.e(TAG, "Rendering while surface isn't ready yet!");
            return;
        }

        if (mRootRenderableLayer.isEmpty()) {
            return;
        }

        // Nothing is drawn until both view bounds and the look-at position have arrived from the
        // camera observer.
        if (mBottomLocation == null || mTopLocation == null || mLookAtLocation == null) {
            return;
        }

        // GL state is saved and restored in finally, so the blend, depth and cull changes below
        // stay out of the map viewer's own drawing even if rendering throws.
        final OpenGlContextBackup openglState = new OpenGlContextBackup();
        openglState.backup();
        try {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthMask(false);
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            GLES20.glUseProgram(mProgram.getId());

            // Renderables are updated before they are drawn in the same frame.
            mRootRenderableLayer.update();
            render(mapViewer);
        } finally {
            openglState.restore();
        }
    }

    private void render(CMapViewer2 mapViewer) {
        // glUniform writes to the currently bound program, so these values reach mProgram only
        // because glUseProgram ran just before render.
        GLES20.glUniform2f(mUniformDimensions, mSurfaceWidth, mSurfaceHeight);
        GLES20.glUniform2f(mUniformLookat, (float) mLookAtLocation.getLongitude(),
                (float) mLookAtLocation.getLatitude());
        GLES20.glUniform1f(mUniformScale, mapViewer.GetViewControl().GetAbsoluteScale());
        GLES20.glUniform2f(mUniformTop, (float) mTopLocation.getLongitude(),
                (float) mTopLocation.getLatitude());
        GLES20.glUniform2f(mUniformBottom, (float) mBottomLocation.getLongitude(),
                (float) mBottomLocation.getLatitude());

        // A fresh render state is built each frame, carrying the shader program down through the
        // layer tree.
        RenderState startState = new RenderState();
        startState.setShaderProgram(mProgram);

        mRootRenderableLayer.render(mRenderTarget, startState);
    }

}
