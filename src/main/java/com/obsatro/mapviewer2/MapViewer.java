/*
 * A GLSurfaceView that works out a scene data root and a scene reflection address, sets up an
 * OpenGL ES 2.0 or 1.1 EGL context, and installs a MapViewer2Wrapper as its renderer. Both
 * constructors end in initRenderer. The observer lists and dispatchers are static, so every view
 * hands the same two dispatchers to its wrapper, and each registered observer hears events from
 * every view. The dispatch loops and the static add and remove methods synchronize on the same
 * list, so registration waits for any dispatch that is running.
 */
package com.obsatro.mapviewer2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.obsatro.mapviewer2.mapviewer.CMapViewer2;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2ConnectionObserver;
import com.obsatro.mapviewer2.utils.ConfigChooser;
import com.obsatro.mapviewer2.utils.ContextFactory;
import com.obsatro.mapviewer2.utils.OpenGLESVersionTest;

import java.io.File;
import java.util.Vector;

public class MapViewer extends GLSurfaceView
{
    //------------------------------------------------------------------------------
    // Fields.
    //------------------------------------------------------------------------------
    
    private static final Vector<IMapViewer2ConnectionObserver> ms_ConnectionObservers = new Vector<IMapViewer2ConnectionObserver>();
    /**
     * Passed to every wrapper; it fans each connection event out to ms_ConnectionObservers.
     */
    private static final ConnectionObserverDispatcher ms_ConnectionDispatcher = new ConnectionObserverDispatcher();
    /**
     * A Vector keeps duplicates, so an observer added twice is called twice per event.
     */
    private static final Vector<IMapViewer2RendererObserver> ms_RendererObservers = new Vector<IMapViewer2RendererObserver>();
    /**
     * Each wrapper calls this on the GL render thread for draw and surface events.
     */
    private static final RendererObserverDispatcher ms_RendererDispatcher = new RendererObserverDispatcher();

    protected MapViewer2Wrapper renderer;

    //------------------------------------------------------------------------------
    // Constructors.
    //------------------------------------------------------------------------------

    public MapViewer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The dataUri attribute wins. Without it, the presence of one texture file under
        // /mnt/sdcard selects that tree; otherwise the /data tree is used. Both fallbacks end in a
        // slash because initRenderer appends file names directly.
        String dataUri = null;
        if(attrs != null)
        {
            dataUri = attrs.getAttributeValue(null, "dataUri");
        }
        if(dataUri == null)
        {
            File testFile = new File("/mnt/sdcard/ttndata/files/SceneRenderer/textures/acm_wall_default.png");
            if(testFile.exists())
            {
                dataUri = "file:///mnt/sdcard/ttndata/files/SceneRenderer/";
            }
            else
            {
                dataUri = "file:///data/ttndata/files/SceneRenderer/";
            }
        }

        // 3000 is used when attrs is null or has no reflectionPort. The address is then the IP4
        // loopback form ending in :3000.
        int reflectionPortDefault = 3000;
        int reflectionPort = attrs != null ? attrs.getAttributeIntValue(null, "reflectionPort",reflectionPortDefault) : reflectionPortDefault;

        String sceneReflectionAddr = "IP4:127.0.0.1:" + reflectionPort;

        initRenderer(context, attrs, dataUri, sceneReflectionAddr);
    }

    /**
     * dataUri stays null unless tdeClientDataPath is non-null and contains
     * textures/acm_wall_default.png. The reflection address is used as given.
     */
    public MapViewer(Context context, AttributeSet attrs, String sceneReflectionAddress, String tdeClientDataPath)
    {
        super(context, attrs);
        String dataUri = null;
        if(tdeClientDataPath != null)
        {
            File testFile = new File(tdeClientDataPath + "/textures/acm_wall_default.png");
            if(testFile.exists())
            {
                if(!tdeClientDataPath.endsWith("/")) {
                    tdeClientDataPath += "/";
                }
                dataUri = "file://" + tdeClientDataPath;
            }
        }

        initRenderer(context, attrs, dataUri, sceneReflectionAddress);
    }

    //------------------------------------------------------------------------------
    // Private methods.
    //------------------------------------------------------------------------------

    private void initRenderer(Context context, AttributeSet attrs, String dataUri, String sceneReflectionAddress)
    {
        Log.v("MapViewer", "Initializing MapViewer with dataPath = " + dataUri);

        // Both branches request RGB565 and pass 16; only the GLES version and the final
        // ConfigChooser flag differ.
        if(OpenGLESVersionTest.getVersion(this.getContext()) >= 2) 
        {
            Log.d("MapViewer", "Using OpenGLES 2.0");

            this.setEGLContextFactory(new ContextFactory(2));
            this.setEGLConfigChooser(new ConfigChooser(ConfigChooser.GLES_V2, ConfigChooser.FORMAT_RGB565, 16, true));
        }
        else
        {
            Log.d("MapViewer", "Using OpenGLES 1.1");
            
            this.setEGLContextFactory(new ContextFactory(1));
            this.setEGLConfigChooser(new ConfigChooser(ConfigChooser.GLES_V1, ConfigChooser.FORMAT_RGB565, 16, false));
        }

        // Keep the EGL context while the view is paused.
        this.setPreserveEGLContextOnPause(true);

        String visualCustomizationFilePath = dataUri + "VisualCustomization/VisualFeatureCustomization.xml";
        // densityDpi is an int and widens to the wrapper's long parameter.
        renderer = new MapViewer2Wrapper(dataUri, context.getResources().getDisplayMetrics().densityDpi, sceneReflectionAddress, ms_ConnectionDispatcher, ms_RendererDispatcher, visualCustomizationFilePath);

        // Must follow the EGL setup calls, because GLSurfaceView throws IllegalStateException if
        // they run after setRenderer.
        super.setRenderer(renderer);
    }

    //------------------------------------------------------------------------------
    // Public methods.
    //------------------------------------------------------------------------------

    //----------------------------------------------------------------------
    // Observers.
    //----------------------------------------------------------------------
    
    public static void addConnectionObserver(IMapViewer2ConnectionObserver observer)
    {
        // Taking the list's monitor makes registration wait until any dispatch loop over the same
        // list has finished.
        synchronized (ms_ConnectionObservers)
        {
            ms_ConnectionObservers.add(observer);
        }
    }

    public static void addRendererEventsObserver(IMapViewer2RendererObserver observer)
    {
        synchronized (ms_RendererObservers)
        {
            ms_RendererObservers.add(observer);
        }
    }

    public static void removeConnectionObserver(IMapViewer2ConnectionObserver observer)
    {
        synchronized (ms_ConnectionObservers)
        {
            // Vector.remove drops only the first equal entry and does nothing for an observer that
            // is not in the list.
            ms_ConnectionObservers.remove(observer);
        }
    }

    public static void removeRendererEventsObserver(IMapViewer2RendererObserver observer)
    {
        synchronized (ms_RendererObservers)
        {
            ms_RendererObservers.remove(observer);
        }
    }


    /**
     * Non-null once a constructor has returned.
     */
    public MapViewer2Wrapper getInterface()
    {
        return renderer;
    }

    /**
     * GLSurfaceView does not call this; the owner must call it to run delete on the wrapper.
     */
    public void onDestroy()
    {
        Log.d("MapViewer", "onDestroy()");

        this.getInterface().delete();
    }

    /**
     * Must be forwarded from the hosting activity. With setPreserveEGLContextOnPause(true), the
     * EGL context may survive the pause.
     */
    @Override
    public void onPause()
    {
        Log.d("MapViewer", "onPause()");

        super.onPause();
    }

    @Override
    public void onResume()
    {
        Log.d("MapViewer", "onResume()");

        super.onResume();
    }

    //------------------------------------------------------------------------------
    // Event dispatchers.
    //------------------------------------------------------------------------------

    private static class ConnectionObserverDispatcher extends IMapViewer2ConnectionObserver
    {
        /**
         * Observers run in registration order while the list's monitor is held. A callback that
         * adds or removes an observer on this thread can make the for-each iterator throw
         * ConcurrentModificationException.
         */
        @Override
        public void OnMapViewer2ConnectedToNavKit(CMapViewer2 MapViewer2)
        {
            synchronized (ms_ConnectionObservers)
            {
                for (IMapViewer2ConnectionObserver observer : ms_ConnectionObservers)
                {
                    observer.OnMapViewer2ConnectedToNavKit(MapViewer2);
                }
            }
        }

        @Override
        public void OnMapViewer2ConnectionToNavKitLost(CMapViewer2 MapViewer2)
        {
            synchronized (ms_ConnectionObservers)
            {
                for (IMapViewer2ConnectionObserver observer : ms_ConnectionObservers)
                {
                    observer.OnMapViewer2ConnectionToNavKitLost(MapViewer2);
                }
            }
        }
    }

    /**
     * Entered from the render thread while the wrapper holds this dispatcher's monitor. A slow
     * observer delays the frame and blocks threads trying to register.
     */
    private static class RendererObserverDispatcher implements IMapViewer2RendererObserver
    {
        @Override
        public void onDrawFrameCalled()
        {
            synchronized (ms_RendererObservers)
            {
                for (IMapViewer2RendererObserver observer : ms_RendererObservers)
                {
                    observer.onDrawFrameCalled();
                }
            }
        }
        
        @Override
        public void onSurfaceChangedCalled()
        {
            synchronized (ms_RendererObservers)
            {
                for (IMapViewer2RendererObserver observer : ms_RendererObservers)
                {
                    observer.onSurfaceChangedCalled();
                }
            }
        }
        
        @Override
        public void onSurfaceCreatedCalled()
        {
            synchronized (ms_RendererObservers)
            {
                for (IMapViewer2RendererObserver observer : ms_RendererObservers)
                {
                    observer.onSurfaceCreatedCalled();
                }
            }
        }
    }
}
