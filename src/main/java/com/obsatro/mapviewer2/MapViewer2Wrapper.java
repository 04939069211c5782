/*
 * Connects the native map viewer binding to GLSurfaceView's renderer callbacks. Each callback
 * first forwards to the graphics system handler inside one lock shared by all instances; the
 * handler is fetched once and cached. Only after leaving that lock does it notify the optional
 * renderer observer, holding the observer's own monitor. Every constructor asserts that the native
 * object exists. onSurfaceCreated and onSurfaceChanged assert it again, while onDrawFrame skips
 * drawing when it is gone.
 */
package com.obsatro.mapviewer2;

import android.opengl.GLSurfaceView;

import com.obsatro.mapviewer2.mapviewer.CMapViewer2;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2GraphicsSystemHandler;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2ConnectionObserver;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2GraphicsSystem;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2PixelFormat;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

public class MapViewer2Wrapper extends CMapViewer2 implements GLSurfaceView.Renderer
{
    //------------------------------------------------------------------------------
    // Fields.
    //------------------------------------------------------------------------------

    // Guards calls into the graphics system handler.
    private static final Object lock = new Object();

    /**
     * Null with the first two constructors, in which case every callback skips notification.
     */
    private IMapViewer2RendererObserver rendererObserver = null;
    /**
     * Filled lazily by getGraphicsHandler and only touched inside lock.
     */
    private CMapViewer2GraphicsSystemHandler graphicsHandler = null;

    //------------------------------------------------------------------------------
    // Constructors.
    //------------------------------------------------------------------------------

    public MapViewer2Wrapper(String dataPath, long deviceDpi, int reflectionPort, IMapViewer2ConnectionObserver connectionObserver
     )
    {
        super(dataPath, deviceDpi, reflectionPort, connectionObserver);

        // junit's assertFalse throws AssertionFailedError if the native object was not created.
        Assert.assertFalse(getCPtr(this) == 0);
    }

    public MapViewer2Wrapper(String dataPath, long deviceDpi, int reflectionPort, IMapViewer2ConnectionObserver connectionObserver, String visualFeatureCustomizationFilePath)
    {
        super(dataPath, deviceDpi, reflectionPort, connectionObserver, visualFeatureCustomizationFilePath);

        Assert.assertFalse(getCPtr(this) == 0);
    }

    public MapViewer2Wrapper(String dataPath, long deviceDpi, int reflectionPort, IMapViewer2ConnectionObserver connectionObserver, IMapViewer2RendererObserver rendererObserver, String visualFeatureCustomizationFilePath)
    {
        super(dataPath, deviceDpi, reflectionPort, connectionObserver, visualFeatureCustomizationFilePath);

        this.rendererObserver = rendererObserver;

        Assert.assertFalse(getCPtr(this) == 0);
    }

    /**
     * The form MapViewer uses, where the reflection address is a string rather than a port number.
     */
    public MapViewer2Wrapper(String dataPath, long deviceDpi, String sceneReflectionAddress, IMapViewer2ConnectionObserver connectionObserver, IMapViewer2RendererObserver rendererObserver, String visualFeatureCustomizationFilePath)
    {
        super(dataPath, deviceDpi, sceneReflectionAddress, connectionObserver, visualFeatureCustomizationFilePath);

        this.rendererObserver = rendererObserver;

        Assert.assertFalse(getCPtr(this) == 0);
    }

    //------------------------------------------------------------------------------
    // Private methods.
    //------------------------------------------------------------------------------

    private CMapViewer2GraphicsSystemHandler getGraphicsHandler()
    {
        // The null check and assignment are not synchronized here; they stay consistent because
        // every caller in this class holds lock.
        if (graphicsHandler == null) {
            graphicsHandler = GetGraphicsSystemHandler();
        }

        return graphicsHandler;
    }

    //------------------------------------------------------------------------------
    // Interface implementations. GLSurfaceView.Renderer interface.
    //------------------------------------------------------------------------------

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if(getCPtr(this) != 0)
        {
            // While inactive, the frame is cleared to a fixed colour, and the handler's
            // OnDrawFrame still runs afterwards.
            if(!this.IsActive()) {

                // Clear to a fixed background colour while inactive
                gl.glClearColor(0.364706f, 0.445313f, 0.5f, 1.0f);
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }

            // lock is static, so handler calls from different wrapper instances are serialized as
            // well.
            synchronized (lock) {
                this.getGraphicsHandler().OnDrawFrame();
            }

            if(rendererObserver != null)
            {
                // With MapViewer's dispatcher, this monitor is taken before the dispatcher takes
                // its observer list's monitor.
                synchronized (rendererObserver) {
                    rendererObserver.onDrawFrameCalled();
                }
            }
        }
        
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // Unlike onDrawFrame, a missing native object here fails with AssertionFailedError on the
        // render thread.
        Assert.assertFalse(getCPtr(this) == 0);

        synchronized (lock) {
            this.getGraphicsHandler().OnSurfaceChanged(width, height);
        }

        if(rendererObserver != null)
        {
            synchronized (rendererObserver) {
                rendererObserver.onSurfaceChangedCalled();
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Assert.assertFalse(getCPtr(this) == 0);

        // An ES 1.x context reports "OpenGL ES-CM 1.x" or "OpenGL ES-CL 1.x". The viewer has no ES 1
        // graphics system, so such a context is reported as none.
        final String glVersion = gl.glGetString(GL10.GL_VERSION);
        // A null version string counts as not ES 1, so the handler is told OpenGL ES 2.0. "OpenGL
        // ES-CM 1.1" gives true and EiMapViewer2None.
        final boolean gles1 = glVersion != null && glVersion.startsWith("OpenGL ES-C");

        synchronized (lock) {
            // Reports OpenGL ES 2.0, or none on an ES 1.x context, with RGB565.
            this.getGraphicsHandler().OnSurfaceCreated(gles1 ? TiMapViewer2GraphicsSystem.EiMapViewer2None : TiMapViewer2GraphicsSystem.EiMapViewer2OpenGLES2_0, TiMapViewer2PixelFormat.EiMapViewer2PixelFormatRGB565);
        }

        if(rendererObserver != null)
        {
            synchronized (rendererObserver) {
                rendererObserver.onSurfaceCreatedCalled();
            }
        }
    }
}
