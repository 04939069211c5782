package com.obsatro.mapviewer2;

/**
 * Told after each GLSurfaceView renderer callback has been passed to the map viewer. The calls
 * arrive on the GL thread.
 */
public interface IMapViewer2RendererObserver
{
    void onDrawFrameCalled();

    void onSurfaceChangedCalled();

    void onSurfaceCreatedCalled();
}
