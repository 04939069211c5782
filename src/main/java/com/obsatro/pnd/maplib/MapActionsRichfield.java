/*
 * Turns touch gestures into calls on the map viewer's view control. startTranslation begins
 * panning and records the scale state. onDrag pans, onPinch sets an anchor and rescales, and
 * endTranslation stops panning at the current look-at point. Marker touches are hit-tested by
 * viewport selection, while renderable touches are converted to decimal longitude/latitude and
 * tested against the renderable layer; hits are forwarded to the listener. onPinch depends on
 * mStartQuotient and mNormalizedScale, which only startTranslation sets, so a gesture must start
 * before pinching.
 */
package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.mapviewer2.MapViewer2Wrapper;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2ViewControl;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2SelectionCallback;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2AnimationMode;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2SelectableElementType;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2SelectedElement;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2SurfaceCoordinates;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2ViewportCoordinates;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2WorldCoordinates;

/**
 * Default implementation for map actions.
 */
class MapActionsRichfield implements MapActionListener {

    private final MapActionListenerImp mListener;
    private final MapController mMapController;
    private final MapViewer2Wrapper mMapViewer;

    /**
     * Normalized scale in the range 0..1. It is read from the viewer when a gesture starts and
     * then accumulated across onPinch calls.
     */
    private float mNormalizedScale;
    /**
     * Natural log of the max/min scale ratio. setNormalizedScale divides a pinch's log factor by
     * it to get a normalized step.
     */
    private float mStartQuotient;


    public MapActionsRichfield(@NonNull MapActionListenerImp listener, @NonNull MapController controller, @NonNull MapViewer2Wrapper mapViewer) {
        mListener = listener;
        mMapController = controller;
        mMapViewer = mapViewer;
    }

    @Override
    public void startTranslation(int x, int y) {
        TiMapViewer2ViewportCoordinates coords = toViewportCoords(x, y);
        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        viewControl.StartPanning(coords);
        // Stops any running camera animation and switches to instantaneous mode, so pans during
        // the gesture apply without animating. endTranslation restores fast mode.
        viewControl.StopCameraAnimation();
        viewControl.SetAnimationMode(TiMapViewer2AnimationMode.EiMapViewer2AnimationInstantaneous, false);
        coords.delete();

        //Prepare for onPinch
        float minScale = viewControl.GetMinScale();
        float maxScale = viewControl.GetMaxScale();
        // Example: min 1000 and max 1000000 give a ratio of 1000, so the quotient is ln(1000) ≈
        // 6.908.
        mStartQuotient = (float) Math.log(maxScale / minScale);
        mNormalizedScale = viewControl.GetNormalizedScale();
    }

    @Override
    public void endTranslation() {
        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        // Panning is stopped at the viewport position of the current look-at point rather than at
        // a touch position.
        TiMapViewer2WorldCoordinates worldCoords = viewControl.GetLookAtPointWorldCoords();
        TiMapViewer2ViewportCoordinates coords = viewControl.GetViewportCoordinates(worldCoords);
        viewControl.StopPanning(coords);
        viewControl.SetAnimationMode(TiMapViewer2AnimationMode.EiMapViewer2AnimationFast, true);
        coords.delete();
        worldCoords.delete();
    }

    @Override
    public void onDrag(int startX, int startY, int endX, int endY) {
        // Only the end point is passed to PanTo; startX and startY are not used.
        TiMapViewer2ViewportCoordinates coords = toViewportCoords(endX, endY);
        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        viewControl.PanTo(coords);
        coords.delete();
    }

    @Override
    public void onPinch(int x, int y, float factor) {

        // With zoom disabled, the pinch is ignored entirely, including the anchor update.
        if (!mMapController.isZoomEnabled()) {
            return;
        }

        // The anchor is set before the scale changes, so the rescale is applied around the pinch
        // position.
        setAnchorPoint(x, y);
        setNormalizedScale(factor);
    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onDoubleTap(int x, int y) {

    }

    @Override
    public void onLongPress(int x, int y) {

    }

    @Override
    public void onLongPressReleased(int x, int y) {

    }

    @Override
    public void handleMarkerTouch(int x, int y, final MapListener.TouchType touchType) {
        TiMapViewer2ViewportCoordinates coords = toViewportCoords(x, y);
        // Restricts selection to custom elements and to at most one result.
        TiMapViewer2SelectableElementType[] selectables = { TiMapViewer2SelectableElementType.EiMapViewer2SelectableCustomElement };
        mMapViewer.SelectElementsViaViewport(coords, selectables, 1, new IMapViewer2SelectionCallback() {
            @Override
            @SuppressFBWarnings(justification = "C++ interface naming convention", value = "NM_METHOD_NAMING_CONVENTION")
            public boolean OnMapViewer2ElementSelected(CMapViewer2 mapViewer, boolean isLastElement, TiMapViewer2SelectedElement element) {
                if (element != null) {
                    // The element's custom handle is used as the marker id. getMarkerWithId may
                    // return null, and that null is passed on to the listener unchanged.
                    Marker marker = mMapController.getMarkerWithId(element.getCustomElementHandle());
                    mListener.onMarkerSelected(marker, touchType);
                }
                return true;
            }
        });
        coords.delete();
    }

    @Override
    public boolean handleRenderableTouch(int x, int y, MapListener.TouchType touchType) {
        TiMapViewer2ViewportCoordinates coords = toViewportCoords(x, y);
        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        TiMapViewer2WorldCoordinates worldCoords = viewControl.GetWorldCoordinates(coords);
        // The position array is ordered longitude first, then latitude, both in decimal degrees.
        double [] position = new double[2];
        position[0] = LocationConverterRichfield.fromMicroDegreesToDecimal(worldCoords.getLongitudeMicroDegrees());
        position[1] = LocationConverterRichfield.fromMicroDegreesToDecimal(worldCoords.getLatitudeMicroDegrees());
        // The touch offset is the longitude span of 11 pixels at the tap row, so the hit radius
        // follows the current zoom.
        Renderable hitRenderable = mMapController.getRenderableLayer().selectTopMostRenderableAt(position, calculateTouchOffset(x, y));
        if (hitRenderable != null) {
            mListener.onRenderableSelected(hitRenderable, x, y, touchType);
        }
        coords.delete();
        worldCoords.delete();
        // Tells the caller whether a renderable consumed the touch.
        return hitRenderable != null;
    }

    /**
     * Converts surface pixels to viewport coordinates. The caller owns the returned object and
     * must delete() it, as every caller here does.
     */
    private TiMapViewer2ViewportCoordinates toViewportCoords(int x, int y) {
        TiMapViewer2SurfaceCoordinates surfaceCoords = new TiMapViewer2SurfaceCoordinates(x, y);
        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        TiMapViewer2ViewportCoordinates coords = viewControl.GetViewportCoordinates(surfaceCoords);
        surfaceCoords.delete();
        return coords;
    }

    private void setAnchorPoint(int x, int y) {
        TiMapViewer2ViewportCoordinates coords = toViewportCoords(x, y);
        mMapViewer.GetViewControl().SetAnchorPointViaViewport(coords);
        coords.delete();
    }

    private void setNormalizedScale(float factor) {
        // Example: with a quotient of 6.908 and factor 2, ln 2 / 6.908 ≈ 0.1, so 0.5 becomes 0.6.
        // A factor below 1 gives a negative step, and the result is then clamped to 0..1.
        float deltaScale = (float) (Math.log(factor) / mStartQuotient);

        mNormalizedScale += deltaScale;
        mNormalizedScale = Math.min(1.0f, mNormalizedScale);
        mNormalizedScale = Math.max(0.0f, mNormalizedScale);

        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        viewControl.SetNormalizedScale(mNormalizedScale);
    }

    private double calculateTouchOffset(int x, int y) {
        // Both points are converted to world coordinates, and the absolute difference of their
        // longitudes becomes the touch offset.
        int deltaPixelXForOffset = 11; // Horizontal pixel distance used to derive the touch radius.
        int pixelXDistantOfTapCoordinate = x+deltaPixelXForOffset;
        TiMapViewer2ViewportCoordinates coords = toViewportCoords(x, y);
        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        TiMapViewer2ViewportCoordinates coordsDistantOfTapPoint = toViewportCoords(pixelXDistantOfTapCoordinate, y);
        TiMapViewer2WorldCoordinates worldCoords = viewControl.GetWorldCoordinates(coords);
        TiMapViewer2WorldCoordinates worldCoordsDistantTapPoint = viewControl.GetWorldCoordinates(coordsDistantOfTapPoint);
        final double touchOffset =  Math.abs(LocationConverterRichfield.fromMicroDegreesToDecimal(worldCoords.getLongitudeMicroDegrees())
                                             -LocationConverterRichfield.fromMicroDegreesToDecimal(worldCoordsDistantTapPoint.getLongitudeMicroDegrees()));

        coords.delete();
        worldCoords.delete();
        coordsDistantOfTapPoint.delete();
        worldCoordsDistantTapPoint.delete();

        return touchOffset;
    }
}
