/*
 * Hosts a native map in a GLSurfaceView. init passes the asset manager to the native layer, builds
 * a MapHolder from the Environment and hands its Interaction to a gesture detector for touch
 * input. It then installs an EGL context factory, a config chooser and a renderer that forwards
 * the surface lifecycle to the holder's surface adapter. Frames are drawn only on demand: the
 * adapter's delegate calls requestRender. onPause and onResume detach and reattach that delegate
 * around pausing and resuming the map.
 */
package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.obsatro.navkit.map.InvalidEnvironment;
import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.SurfaceAdapter;
import com.obsatro.navkit.map.TomTomNavKitMapJNI;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView that renders a NavKit map and forwards touch input to its gesture detector.
 * Rendering happens only when the map requests a draw.
 */
public final class MapView extends GLSurfaceView {
    private static final String TAG = "MapView";
    private MapHolder mMapHolder;

    private Environment mEnvironment;
    private MapGestureDetector mMapGestureDetector;
    private Renderer mRenderer;
    private SurfaceAdapterDelegateAdapter mSurfaceAdapterDelegateAdapter;

    public MapView(Context context) {
        super(context);
        // Builds a default Environment from the context, so the map uses that environment's
        // settings such as its dpi.
        init(context, new Environment(context));
    }

    /**
     * Constructs a new MapView with a specified environment.
     * @param context Android context.
     * @param environment Map view environment.
     */
    public MapView(Context context, Environment environment) {
        super(context);
        init(context, environment);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor init is skipped, so every map field stays null and onDraw shows
        // only the placeholder.
        if (!isInEditMode()) {
            init(context, new Environment(context));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Placeholder shown in the layout editor.
        if (isInEditMode()) {
            // Placeholder: green fill, a 50-pixel lighter outline around the view bounds, and a
            // label drawn at (50, 50).
            canvas.drawColor(Color.rgb(0, 120, 0));
            Paint outlinePaint = new Paint();
            outlinePaint.setColor(Color.rgb(0, 200, 0));
            outlinePaint.setStrokeWidth(50);
            outlinePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), outlinePaint);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            canvas.drawText("TomTom MapView", 50, 50, textPaint);
            return;
        }
        super.onDraw(canvas);
    }

    private void init(Context context, Environment environment) {
        // IMPORTANT: Setup asset manager pointer in native layer.
        TomTomNavKitMapJNI.nativeSetAssetManager(context.getAssets());

        mEnvironment = environment;

        try {
            // InvalidEnvironment is wrapped in an unchecked exception so the constructors need not
            // declare it; a bad environment aborts view creation.
            mMapHolder = MapHolder.createInstance(mEnvironment);
        } catch (InvalidEnvironment invalidEnvironment) {
            throw new RuntimeException("Exception when creating map holder.",
                    invalidEnvironment);
        }

        // The detector drives the same Interaction object the holder owns, so gestures act
        // directly on this map.
        mMapGestureDetector = new MapGestureDetector(context, mEnvironment,
                mMapHolder.getInteraction());

        // GLSurfaceView requires the context factory and config chooser to be set before
        // setRenderer, and setRenderMode only after it; reordering these calls throws
        // IllegalStateException.
        setEGLContextFactory(new EGLContextFactory());
        setEGLConfigChooser(new EGLConfigChooser());
        mRenderer = new Renderer();
        setRenderer(mRenderer);

        // With RENDERMODE_WHEN_DIRTY nothing is drawn until requestRender, which arrives through
        // the delegate registered on the next lines.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mSurfaceAdapterDelegateAdapter = new SurfaceAdapterDelegateAdapter(this);
        mMapHolder.getSurfaceAdapter().setDelegate(mSurfaceAdapterDelegateAdapter);
    }

    public MapHolder getMapHolder() {
        return mMapHolder;
    }

    @Override
    public void onPause() {
        // The delegate is cleared before the map and the GL thread pause, so the map cannot
        // request renders while paused; onResume restores it in reverse order.
        mMapHolder.getSurfaceAdapter().setDelegate(null);
        mMapHolder.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapHolder.getSurfaceAdapter().setDelegate(mSurfaceAdapterDelegateAdapter);
        mMapHolder.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending Environment callbacks are flushed once the view leaves its window.
        mEnvironment.flushCallbacks();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector's result is returned unchanged; per Android touch rules, returning false
        // for ACTION_DOWN stops the view from getting the rest of that gesture.
        return mMapGestureDetector.processMotionEvent(motionEvent);
    }

    public void setFrameDrawnListener(FrameDrawnListener frameDrawnListener) {
        // mRenderer is null only when init was skipped in the layout editor; the listener is then
        // dropped.
        if (mRenderer != null) {
            mRenderer.setFrameDrawnListener(frameDrawnListener);
        }
    }

    /**
     * Turns the native adapter's draw requests into requestRender calls, which GLSurfaceView
     * accepts from any thread.
     */
    private static class SurfaceAdapterDelegateAdapter extends
            SurfaceAdapter.SurfaceAdapterDelegate {

        private final GLSurfaceView mSurfaceView;

        private SurfaceAdapterDelegateAdapter(final GLSurfaceView surfaceView) {
            mSurfaceView = surfaceView;
        }

        @Override
        public final void requestDraw() {
            mSurfaceView.requestRender();
        }
    }

    /**
     * Runs on the GL thread. The adapter's checked exceptions are rethrown as RuntimeException, so
     * a surface call made before the adapter is ready, or from the wrong thread, fails there.
     */
    private final class Renderer implements GLSurfaceView.Renderer {

        /**
         * Volatile because setFrameDrawnListener writes it on the caller's thread while
         * onDrawFrame reads it on the GL thread.
         */
        private volatile FrameDrawnListener mFrameDrawnListener;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mMapHolder.getSurfaceAdapter().onSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            try {
                mMapHolder.getSurfaceAdapter().onSurfaceChanged(width, height);
            } catch (SurfaceAdapter.NotYetInitialized | SurfaceAdapter.InvalidThreadAccess
                    e) {
                throw new RuntimeException("Exception when handling surface changed.", e);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            try {
                mMapHolder.getSurfaceAdapter().onDrawFrame();
            } catch (SurfaceAdapter.NotYetInitialized | SurfaceAdapter.InvalidThreadAccess
                    e) {
                throw new RuntimeException("Exception when handling frame drawing.", e);
            }
            // The listener is told only after the native frame has been drawn. It is read once, as
            // the UI thread may set or clear it meanwhile.
            final FrameDrawnListener frameDrawnListener = mFrameDrawnListener;
            if (null != frameDrawnListener) {
                frameDrawnListener.onFrameDrawn();
            }
        }

        private void setFrameDrawnListener(FrameDrawnListener frameDrawnListener) {
            mFrameDrawnListener = frameDrawnListener;
        }
    }

    /**
     * Requests 8-bit RGBA, 24-bit depth, 8-bit stencil and an ES 2 renderable config.
     * eglChooseConfig is called twice, once to count the matches and once to fetch them.
     */
    private static class EGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
        private static final boolean LOCAL_DEBUG = false;
        /**
         * One-element output buffer reused by every findConfigAttrib call on this instance.
         */
        private final int[] mValue;
        private final int mRedSize = 8;
        private final int mGreenSize = 8;
        private final int mBlueSize = 8;
        private final int mAlphaSize = 8;
        private final int mDepthSize = 24;
        private final int mStencilSize = 8;

        EGLConfigChooser() {
            mValue = new int[1];
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] configSpec = new int[]{
                    EGL10.EGL_RED_SIZE, mRedSize,
                    EGL10.EGL_GREEN_SIZE, mGreenSize, EGL10.EGL_BLUE_SIZE, mBlueSize,
                    EGL10.EGL_ALPHA_SIZE, mAlphaSize, EGL10.EGL_DEPTH_SIZE, mDepthSize,
                    EGL10.EGL_STENCIL_SIZE, mStencilSize, EGL10.EGL_RENDERABLE_TYPE,
                    EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            int[] nbConfigs = new int[1];
            // With a null config array this first call only writes the number of matches into
            // nbConfigs.
            if (!egl.eglChooseConfig(display, configSpec, null, 0, nbConfigs)) {
                throw new IllegalArgumentException("First eglChooseConfig failed");
            }

            int nbOfConfigs = nbConfigs[0];
            if (nbOfConfigs <= 0) {
                throw new IllegalArgumentException("No configurations match configSpec");
            } else {
                EGLConfig[] eglConfigs = new EGLConfig[nbOfConfigs];
                if (!egl.eglChooseConfig(display, configSpec, eglConfigs, nbOfConfigs, nbConfigs)) {
                    throw new IllegalArgumentException("Second eglChooseConfig failed");
                }

                // eglChooseConfig treats the sizes as minimums, so it can return deeper configs.
                // Depth and stencil may exceed the request, but colour channels must match
                // exactly. A 24/8 config with 8/8/8/8 colour passes; one with 10-bit red is
                // skipped. The first match in EGL's order wins.
                for (EGLConfig config : eglConfigs) {
                    int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                    int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                    int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    if (d >= mDepthSize && s >= mStencilSize && r == mRedSize && g == mGreenSize
                            && b == mBlueSize && a == mAlphaSize) {
                        return config;
                    }
                }

                throw new IllegalArgumentException("No config chosen");
            }
        }

        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int
                attribute, int defaultValue) {
            // A failed query yields the default 0, which fails every check in chooseConfig because
            // all required sizes are positive.
            return egl.eglGetConfigAttrib(display, config, attribute, mValue) ? mValue[0] :
                    defaultValue;
        }
    }

    /**
     * Tries an ES 3 context first and falls back to ES 2.
     */
    private static class EGLContextFactory implements GLSurfaceView.EGLContextFactory {
        private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;
        private static final int EGL_OPENGL_ES2_CONTEXT_ATTRIBS[] =
                {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        private static final int EGL_OPENGL_ES3_CONTEXT_ATTRIBS[] =
                {EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE};

        EGLContextFactory() {
        }

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            EGLContext eglContext = null;
            // On the one device matched by isOpenGLES3SupportBlackListed, the ES 3 attempt is
            // skipped entirely.
            if (!isOpenGLES3SupportBlackListed()) {
                eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                        EGL_OPENGL_ES3_CONTEXT_ATTRIBS);
            }
            // Failure shows as EGL_NO_CONTEXT or null. If the ES 2 attempt also fails, its result
            // is returned unchanged.
            if ((eglContext == null) || eglContext.equals(EGL10.EGL_NO_CONTEXT)) {
                eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                        EGL_OPENGL_ES2_CONTEXT_ATTRIBS);
            }
            return eglContext;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }

        private boolean isOpenGLES3SupportBlackListed() {
            // All three Build fields must equal these strings exactly, case included.
            boolean blacklisted = (android.os.Build.MANUFACTURER.equals("samsung")
                    && android.os.Build.MODEL.equals("SM-T210")
                    && android.os.Build.BOARD.equals("PXA986"));
            if (blacklisted) {
                Log.i(TAG, "OpenGL ES 3.0 support for this device is blacklisted.");
            }
            return blacklisted;
        }
    }

    /**
     * Called on the GL thread after each native frame is drawn.
     */
    public interface FrameDrawnListener {
        /**
         * Called when a frame is drawn by the map view.
         */
        void onFrameDrawn();
    }
}
