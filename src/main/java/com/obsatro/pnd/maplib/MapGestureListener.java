package com.obsatro.pnd.maplib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * MapGestureListener converts Android touch events to map actions like scroll and zoom.
 *
 */
class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Becomes null after onDestroy. The detector callbacks check for this.
     */
    private MapActionListener mActionListener;

    // Gesture detector responsible for identifying gesture types
    private final GestureDetector mGestureScanner;

    // Gesture state and the previous pointer coordinates
    private MotionEvent mLastEvent;
    private boolean mIsPinching;
    private boolean mNewScaleGesture;
    private boolean mIsDragging;
    private boolean mDragThresholdExceeded;
    /**
     * -1 means no long press is waiting for its release.
     */
    private int mLongPressPointerId = POINTER_NOT_SET;
    private static final int COORD_NOT_SET = -1;
    private static final int POINTER_NOT_SET = -1;
    /**
     * Pinch steps that change the finger distance by less than 1% are not reported.
     */
    private static final float SCALE_THRESHOLD = 0.01f;
    private int mPrevX = COORD_NOT_SET;
    private int mPrevY = COORD_NOT_SET;
    private int mPointerId1 = POINTER_NOT_SET;
    private int mPointerId2 = POINTER_NOT_SET;
    private int mPrevX2 = COORD_NOT_SET;
    private int mPrevY2 = COORD_NOT_SET;

    // Threshold in inches for a vector drag gesture to register as drag
    private static final float DRAG_THRESHOLD_MULTIPLIER = 0.0375f;

    // Threshold in pixels for a vector drag gesture to register as drag (squared because we
    // use this to compare squared distances)
    private final int DRAG_DISTANCE_SQUARED_THRESHOLD_PIXELS;

    MapGestureListener(@NonNull Context context, @NonNull MapActionListener actionListener) {
        if (context == null) {
            throw new IllegalArgumentException("No Context given.");
        }
        if (actionListener == null) {
            throw new IllegalArgumentException("No renderer specific implementation given.");
        }

        // Convert drag threshold from inches to pixels
        DRAG_DISTANCE_SQUARED_THRESHOLD_PIXELS = distanceToPixelsSquared(DRAG_THRESHOLD_MULTIPLIER, context);
        mGestureScanner = new GestureDetector(context, this);
        mActionListener = actionListener;
    }

    /**
     * Converts a length in inches to a squared pixel count at the screen's density. For example,
     * 160 dpi * 0.0375 in = 6 px, which squares to 36. At 480 dpi the same length is 18 px, which
     * squares to 324.
     */
    private int distanceToPixelsSquared(float inches, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.densityDpi * inches * (metrics.densityDpi * inches));
    }

    /**
     * Returns false only for a move that has not yet passed the drag threshold. Every other event
     * returns true.
     */
    boolean onTouch(MotionEvent event) {
        // Kept so handleScale can read both pointers' positions from the newest event.
        mLastEvent = event;
        // Every event reaches the detector, whatever the drag or pinch state. This lets taps,
        // double taps and long presses be recognised alongside the switch below.
        mGestureScanner.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Prevent multi-touch during a drag until the pointer is released
                if (!mIsDragging) {
                    // A new drag reports its start point to the listener before any onDrag.
                    mIsDragging = true;
                    mDragThresholdExceeded = false;
                    // A new touch sequence forgets any earlier long-press pointer.
                    mLongPressPointerId = POINTER_NOT_SET;
                    mPrevX = (int) event.getX();
                    mPrevY = (int) event.getY();
                    mActionListener.startTranslation(mPrevX, mPrevY);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The user has put a second pointer down, which becomes a pinch gesture
                // Store the id of the two pointers on the screen and their coordinates
                if (event.getPointerCount() == 2) {
                    mPointerId1 = event.getPointerId(0);
                    mPrevX = (int) event.getX(0);
                    mPrevY = (int) event.getY(0);
                    mPointerId2 = event.getPointerId(1);
                    mPrevX2 = (int) event.getX(1);
                    mPrevY2 = (int) event.getY(1);

                    mIsPinching = true;
                    mNewScaleGesture = true;
                    mIsDragging = false;
                    mDragThresholdExceeded = false;

                    // The single-finger translation is closed. A new one is opened at the second
                    // pointer's position.
                    mActionListener.endTranslation();
                    mActionListener.startTranslation(mPrevX2, mPrevY2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Only the lift of one of the two tracked pointers ends a pinch. A third,
                // untracked finger lifting is ignored. A cancel ends the whole gesture below.
                if (mIsPinching && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                    // The user has lifted one of her fingers, ending the pinching gesture
                    // Check which was the one and restart as drag
                    if (mPointerId1 == event.getPointerId(event.getActionIndex()) ||
                            mPointerId2 == event.getPointerId(event.getActionIndex())) {

                        // Reset the coordinate of the remaining pointer carrying on scrolling
                        if (mPointerId1 == event.getPointerId(event.getActionIndex())) {
                            // The first pointer left. The second pointer's current position
                            // becomes the drag origin.
                            mPointerId1 = POINTER_NOT_SET;
                            // remaining pointer as drag
                            int index = event.findPointerIndex(mPointerId2);
                            // findPointerIndex gives -1 when the pointer is absent from this
                            // event. The last stored coordinates are then kept.
                            if (index != -1) {
                                mPrevX = (int) event.getX(index);
                                mPrevY = (int) event.getY(index);
                            }
                        }
                        if (mPointerId2 == event.getPointerId(event.getActionIndex())) {
                            mPointerId2 = POINTER_NOT_SET;
                            // remaining pointer as drag
                            int index = event.findPointerIndex(mPointerId1);
                            if (index != -1) {
                                mPrevX = (int) event.getX(index);
                                mPrevY = (int) event.getY(index);
                            }
                        }
                        // With a single pointer left there is no second coordinate to compare
                        // against.
                        mPrevX2 = COORD_NOT_SET;
                        mPrevY2 = COORD_NOT_SET;

                        // Restart as drag
                        mIsPinching = false;
                        mIsDragging = true;
                        mDragThresholdExceeded = false;
                        // Any long-press release is reported before the translation restarts.
                        handleLongPressRelease(event);
                        mActionListener.endTranslation();
                        mActionListener.startTranslation(mPrevX, mPrevY);
                    }
                } else if (mIsDragging || mIsPinching) {
                    // Any up, cancel or pointer-up while only dragging, or a cancel while
                    // pinching, ends the gesture.
                    mIsPinching = false;
                    mIsDragging = false;
                    mDragThresholdExceeded = false;
                    handleLongPressRelease(event);
                    mActionListener.endTranslation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    int newX = (int) event.getX();
                    int newY = (int) event.getY();
                    final int dX = newX - mPrevX;
                    final int dY = newY - mPrevY;

                    // Squared distances avoid a square root. For example, dX = 3 and dY = 4 give
                    // 25, which is under the 36 threshold at 160 dpi.
                    final int distanceSquared = dX * dX + dY * dY;
                    // The previous point is not updated while below the threshold. Small moves
                    // therefore add up against the touch-down point until they cross it. After
                    // that, every move is reported.
                    if (!mDragThresholdExceeded && distanceSquared <= DRAG_DISTANCE_SQUARED_THRESHOLD_PIXELS) {
                        return false;
                    }

                    mActionListener.onDrag(mPrevX, mPrevY, newX, newY);
                    mPrevX = newX;
                    mPrevY = newY;
                    mDragThresholdExceeded = true;
                } else if (mIsPinching) {
                    handleScale();
                }
                break;
        }
        return true;
    }

    /**
     * Reports a release only when the lifted pointer is the one that started the long press. The
     * reported position is that of pointer index 0.
     */
    private void handleLongPressRelease(MotionEvent event) {
        if (mLongPressPointerId == event.getPointerId(event.getActionIndex())) {
            mActionListener.onLongPressReleased((int) event.getX(), (int) event.getY());
            mLongPressPointerId = POINTER_NOT_SET;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The detector can deliver a confirmed tap after a delay, possibly after onDestroy has
        // cleared the listener.
        if (mActionListener != null) {
            mActionListener.onTap((int) e.getX(), (int) e.getY());
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mActionListener != null) {
            mActionListener.onDoubleTap((int) e.getX(), (int) e.getY());
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Stored so the matching lift can be reported as a long-press release.
        mLongPressPointerId = e.getPointerId(e.getActionIndex());
        if (mActionListener != null) {
            mActionListener.onLongPress((int) e.getX(), (int) e.getY());
        }
    }

    /**
     * Call when the Map View is destroyed in order to remove the reference to the action listener
     */
    public void onDestroy() {
        mActionListener = null;
    }

    /**
     * Needs both pinch pointers. If either has been lifted, nothing is done.
     */
    private boolean handleScale() {
        if (mPointerId1 == POINTER_NOT_SET || mPointerId2 == POINTER_NOT_SET) {
            return true; // return early if we don't have the 2 pointers required for the pinch gesture
        }

        final int pIndex1 = mLastEvent.findPointerIndex(mPointerId1);
        final int pIndex2 = mLastEvent.findPointerIndex(mPointerId2);

        // Only if we're able to fetch coordinates for both pointers, we process the detected motion
        if (pIndex1 != -1 && pIndex2 != -1) {
            int x1 = (int) mLastEvent.getX(pIndex1);
            int y1 = (int) mLastEvent.getY(pIndex1);
            int x2 = (int) mLastEvent.getX(pIndex2);
            int y2 = (int) mLastEvent.getY(pIndex2);

            // The first move of a new pinch only records positions. Scaling starts from the second
            // move.
            if (!mNewScaleGesture) {
                // Distance between the second pointer (second finger) and first pointer
                float distAfterSquared = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
                float distBeforeSquared = (mPrevX2 - mPrevX) * (mPrevX2 - mPrevX) + (mPrevY2 - mPrevY) * (mPrevY2 - mPrevY);
                // This is the ratio of the new finger distance to the old one. For example,
                // fingers 100 px apart that move to 110 px apart give 1.1.
                float scaleFactor = (float)Math.sqrt(distAfterSquared / distBeforeSquared);

                // Skipped steps keep the old positions. Slow pinches therefore accumulate until
                // they pass 1%. For example, 100 to 100.5 px gives 1.005 and is skipped.
                if (Math.abs(scaleFactor - 1.0f) < SCALE_THRESHOLD) {
                    return true;
                }

                // now get the pivot point so we know where the zoom is taking place
                // pivot can only happen along the normal to p2 through p1
                // this may be the gradient of the line between the 2 points, or its inverse
                float yInterceptOfOriginLine = 0;
                float xInterceptOfOriginLine = 0;
                if (x2 - x1 == 0) {
                    // inverse gradient
                    float inverseGradientOriginLine = (float) (x2 - x1) / (float) (y2 - y1);
                    yInterceptOfOriginLine = 0;
                    xInterceptOfOriginLine = x2 - y2 * inverseGradientOriginLine;
                } else if (y2 - y1 == 0) {
                    // gradient
                    float gradientOriginLine = (float) (y2 - y1) / (float) (x2 - x1);
                    yInterceptOfOriginLine = y2 - x2 * gradientOriginLine;
                    xInterceptOfOriginLine = 0;
                } else {
                    // gradient (unless not well defined, in which case use inverse gradient)
                    if (x2 - x1 > y2 - y1) {
                        // gradient
                        float gradientOriginLine = (float) (y2 - y1) / (float) (x2 - x1);
                        yInterceptOfOriginLine = y2 - x2 * gradientOriginLine;
                        xInterceptOfOriginLine = 0;
                    } else {
                        // inverse gradient
                        float inverseGradientOriginLine = (float) (x2 - x1) / (float) (y2 - y1);
                        yInterceptOfOriginLine = 0;
                        xInterceptOfOriginLine = x2 - y2 * inverseGradientOriginLine;
                    }
                }

                float distOriginTo_p1p = (float) Math.sqrt((y1 - yInterceptOfOriginLine) * (y1 - yInterceptOfOriginLine) + ((x1 - xInterceptOfOriginLine) *(x1 - xInterceptOfOriginLine)));
                float distOriginTo_p1 = (float) Math.sqrt((mPrevY - yInterceptOfOriginLine) * (mPrevY - yInterceptOfOriginLine) + ((mPrevX - xInterceptOfOriginLine) *(mPrevX - xInterceptOfOriginLine)));

                float distOriginTo_p2p = (float) Math.sqrt((y2 - yInterceptOfOriginLine) * (y2 - yInterceptOfOriginLine) + ((x2 - xInterceptOfOriginLine) *(x2 - xInterceptOfOriginLine)));
                float distOriginTo_p2 = (float) Math.sqrt((mPrevY2 - yInterceptOfOriginLine) * (mPrevY2 - yInterceptOfOriginLine) + ((mPrevX2 - xInterceptOfOriginLine) *(mPrevX2 - xInterceptOfOriginLine)));

                // This is the distance along the line that maps to itself when the old distances
                // (d1, d2) move to the new ones (d1p, d2p). It is the pinch pivot. For example, d1
                // = 100, d2 = 200, d1p = 50 and d2p = 250 give (25000 - 10000) / 100 = 150.
                float dc = (distOriginTo_p1 * distOriginTo_p2p - distOriginTo_p1p * distOriginTo_p2) / (distOriginTo_p1 - distOriginTo_p1p - distOriginTo_p2 + distOriginTo_p2p);

                // find the mid point coordinate between the 2 pointers on the screen
                float midX = (x1 + x2) / 2.0f;
                float midY = (y1 + y2) / 2.0f;

                // distance from origin to mid point of new position
                float distOriginTo_mid = (float) Math.sqrt((midY - yInterceptOfOriginLine) * (midY - yInterceptOfOriginLine) + ((midX - xInterceptOfOriginLine) * (midX - xInterceptOfOriginLine)));

                // now project the mid point in the same ratio along the line from the origin
                float ratio = dc / distOriginTo_mid;
                // Moves the midpoint along the ray from the reference point until its distance
                // equals dc. The result is the anchor for the zoom.
                int anchorX = (int) ((midX - xInterceptOfOriginLine) * ratio + xInterceptOfOriginLine);
                int anchorY = (int) ((midY - yInterceptOfOriginLine) * ratio + yInterceptOfOriginLine);
                mActionListener.onPinch(anchorX, anchorY, scaleFactor);
            }
            else {
                mNewScaleGesture = false;
            }

            // Positions are updated only after a reported step or at gesture start. This means the
            // next ratio is measured from the last reported pinch.
            mPrevX = x1;
            mPrevY = y1;
            mPrevX2 = x2;
            mPrevY2 = y2;
        }

        return true;
    }
}
