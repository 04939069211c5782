package com.obsatro.navkit.map.extension.junctionview.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.obsatro.navkit.map.extension.junctionview.JunctionViewChangeListener;
import com.obsatro.navkit.map.extension.junctionview.JunctionViewDisplayMode;
import com.obsatro.navkit.map.extension.junctionview.JunctionViewExtension;
import com.obsatro.navkit.map.extension.junctionview.JunctionViewImage;
import com.obsatro.navkit.map.extension.junctionview.JunctionViewImageSet;

/**
 * Subclass of ImageView that displays the current junction view.
 *
 * @see com.obsatro.navkit.map.extension.junctionview.JunctionViewExtension
 */
public final class JunctionImageView extends ImageView {

    private static final String TAG = "JunctionImageView";
    private static final JunctionViewDisplayMode DEFAULT_DISPLAY_MODE = JunctionViewDisplayMode.kDay;
    private static final boolean DEFAULT_BLINK_ENABLED = true;
    private static final long DEFAULT_BLINK_INTERVAL_MS = 1000;

    private JunctionViewExtension mJunctionViewExtension = null;
    private JunctionViewDisplayMode mDisplayMode = DEFAULT_DISPLAY_MODE;
    private JunctionImageViewListener mJunctionImageViewListener = null;
    private final JunctionViewChangeListener mJunctionViewChangeListener = new JunctionViewChangeListener() {
        @Override
        public void onJunctionViewChanged() {
            updateImage();
        }
    };
    private Bitmap mMergedBackgroundBitmap = null;
    private Bitmap mFinalBitmap = null;
    private boolean mBlinkEnabled = DEFAULT_BLINK_ENABLED;
    private long mBlinkIntervalMs = DEFAULT_BLINK_INTERVAL_MS;
    private ManeuverDisplayState mManeuverDisplayState = ManeuverDisplayState.BACKGROUND_AND_MANEUVER;
    /**
     * Toggles between the frame with the maneuver arrow and the frame without it, then reschedules
     * itself. It keeps running until removeCallbacks is called in clear or updateImage.
     */
    private final Runnable mBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            switch (mManeuverDisplayState) {
                case BACKGROUND:
                    setImageBitmap(mFinalBitmap);
                    mManeuverDisplayState = ManeuverDisplayState.BACKGROUND_AND_MANEUVER;
                    break;
                case BACKGROUND_AND_MANEUVER:
                    setImageBitmap(mMergedBackgroundBitmap);
                    mManeuverDisplayState = ManeuverDisplayState.BACKGROUND;
                    break;
                // Even in this case the runnable is rescheduled below, so blinking continues.
                default:
                    Log.e(TAG, "Unknown maneuver display state.");
                    break;
            }

            // The interval is read on every toggle, so a new value from
            // setManeuverBlinkingInterval applies from the next reschedule.
            postDelayed(this, mBlinkIntervalMs);
        }
    };

    /**
     * Create a new instance.
     *
     * @param context The context.
     */
    public JunctionImageView(Context context) {
        super(context);
    }

    /**
     * Create a new instance.
     *
     * @param context The context.
     * @param attrs   The attributes of the XML tag.
     */
    public JunctionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create a new instance.
     *
     * @param context  The context.
     * @param attrs    The attributes of the XML tag.
     * @param defStyle The default theme.
     */
    public JunctionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Create a new instance.
     *
     * @param context      The current context.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyle     An attribute in the current theme that contains a reference to a style resource that supplies default values for the view.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values for the view, used only if defStyle is 0 or cannot be found in the theme.
     */
    public JunctionImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Clear the junction images in this view.
     */
    public void clear() {
        // The listener is unregistered before the reference is dropped, so the old extension can
        // no longer call updateImage, which dereferences mJunctionViewExtension.
        if (mJunctionViewExtension != null) {
            mJunctionViewExtension.doUnregisterJunctionViewChangeListener(mJunctionViewChangeListener);
            mJunctionViewExtension = null;
        }

        // Blinking is stopped before the image and bitmaps are cleared. Otherwise a pending toggle
        // could show a stale bitmap or null again.
        removeCallbacks(mBlinkRunnable);
        setImageBitmap(null);

        clearBitmap();
    }

    /**
     * Set the listener for junction image view changes.
     *
     * @param junctionImageViewListener The listener.
     */
    public void setListener(JunctionImageViewListener junctionImageViewListener) {
        mJunctionImageViewListener = junctionImageViewListener;
    }

    /**
     * Set the JunctionViewExtension to retrieve the JunctionView images
     * from.
     *
     * @param junctionViewExtension The JunctionViewExtension.
     */
    public void setJunctionViewExtension(JunctionViewExtension junctionViewExtension) {
        // Clearing first detaches any previous extension. Passing null therefore just clears the
        // view.
        clear();

        mJunctionViewExtension = junctionViewExtension;

        if (mJunctionViewExtension != null) {
            // The stored display mode is pushed before the listener is registered, so updates
            // arrive for the current mode.
            mJunctionViewExtension.setJunctionViewDisplayMode(mDisplayMode);
            mJunctionViewExtension.doRegisterJunctionViewChangeListener(mJunctionViewChangeListener);
        }
    }

    /**
     * Set the display mode of junction view.
     *
     * @param displayMode The display mode.
     */
    public void setDisplayMode(JunctionViewDisplayMode displayMode) {
        // The mode is kept even without an extension and is applied by the next
        // setJunctionViewExtension.
        mDisplayMode = displayMode;
        if (mJunctionViewExtension != null) {
            mJunctionViewExtension.setJunctionViewDisplayMode(mDisplayMode);
        }
    }

    /**
     * Get junction view display mode.
     *
     * @return Junction view display mode.
     */
    public JunctionViewDisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    /**
     * Enable or disable maneuver blinking.
     *
     * @param enabled true - blink maneuver, false otherwise.
     */
    public void setManeuverBlinkingEnabled(boolean enabled) {
        // This does not start or stop a blink already in progress. It takes effect on the next
        // junction view change.
        mBlinkEnabled = enabled;
    }

    /**
     * Check if maneuver blinking is enabled.
     *
     * @return enabled flag.
     */
    public boolean isManeuverBlinkingEnabled() {
        return mBlinkEnabled;
    }

    /**
     * Set maneuver arrow blinking interval.
     *
     * @param intervalMs Time in milliseconds between toggling the maneuver off and on.
     */
    public void setManeuverBlinkingInterval(long intervalMs) {
        // Zero and negative values are rejected, because the value is used as the postDelayed
        // interval.
        if (0 >= intervalMs) {
            throw new IllegalArgumentException("Maneuver blinking interval should be greater than zero");
        }
        mBlinkIntervalMs = intervalMs;
    }

    /**
     * Retrieve the blinking interval.
     *
     * @return Returns milliseconds value.
     */
    public long getManeuverBlinkingInterval() {
        return mBlinkIntervalMs;
    }

    private void updateImage() {
        // This runs only from the registered listener, and the listener is registered only while
        // mJunctionViewExtension is non-null.
        final JunctionViewImageSet junctionViewImageSet = mJunctionViewExtension.getJunctionViewImages();
        final long imageCount = junctionViewImageSet.getSize();

        // Any blink cycle for the previous images is stopped before their bitmaps are dropped, and
        // the previous picture leaves the view with them.
        removeCallbacks(mBlinkRunnable);
        setImageBitmap(null);

        clearBitmap();

        if (0 == imageCount) {
            notifyJunctionImageViewListener(false);
        } else {
            Bitmap backgroundBitmap = null;
            Bitmap maneuverBitmap = null;
            Bitmap signpostBitmap = null;

            final JunctionViewImage backgroundJunctionViewImage = junctionViewImageSet.getBackgroundImage();
            if (backgroundJunctionViewImage != null) {
                // decodeByteArray returns null for data it cannot decode, so such an image is
                // treated as absent.
                backgroundBitmap = BitmapFactory.decodeByteArray(backgroundJunctionViewImage.getData(), 0, backgroundJunctionViewImage.getData().length);
            }
            final JunctionViewImage maneuverJunctionViewImage = junctionViewImageSet.getManeuverImage();
            if (maneuverJunctionViewImage != null) {
                maneuverBitmap = BitmapFactory.decodeByteArray(maneuverJunctionViewImage.getData(), 0, maneuverJunctionViewImage.getData().length);
            }
            final JunctionViewImage signpostJunctionViewImage = junctionViewImageSet.getSignpostImage();
            if (signpostJunctionViewImage != null) {
                signpostBitmap = BitmapFactory.decodeByteArray(signpostJunctionViewImage.getData(), 0, signpostJunctionViewImage.getData().length);
            }

            // Without a background nothing is shown as available, even if a maneuver or signpost
            // image exists.
            if (backgroundBitmap != null) {
                // The signpost is drawn first and the maneuver last, so the arrow sits on top.
                // mMergedBackgroundBitmap is the frame without the arrow.
                mMergedBackgroundBitmap = mergeBitmap(backgroundBitmap, signpostBitmap);
                mFinalBitmap = mergeBitmap(mMergedBackgroundBitmap, maneuverBitmap);
                setImageBitmap(mFinalBitmap);
                // This matches the frame just shown, so the first blink hides the arrow.
                mManeuverDisplayState = ManeuverDisplayState.BACKGROUND_AND_MANEUVER;

                notifyJunctionImageViewListener(true);

                // Blinking starts only when there is an arrow; without one, both frames would be
                // identical.
                if (maneuverBitmap != null && mBlinkEnabled) {
                    postDelayed(mBlinkRunnable, mBlinkIntervalMs);
                }
            } else {
                notifyJunctionImageViewListener(false);
            }
        }
    }

    /**
     * Returns background itself when overlay is null. Otherwise it returns a new bitmap with the
     * background's size and config, with overlay drawn at the origin and cropped to that size.
     */
    private Bitmap mergeBitmap(Bitmap background, Bitmap overlay) {

        if (overlay != null) {
            final Bitmap bitmapOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
            final Canvas canvas = new Canvas(bitmapOverlay);
            canvas.drawBitmap(background, 0, 0, null);
            canvas.drawBitmap(overlay, 0, 0, null);
            background = bitmapOverlay;
        }

        return background;
    }

    private void notifyJunctionImageViewListener(boolean imageAvailable) {
        if (mJunctionImageViewListener != null) {
            mJunctionImageViewListener.onJunctionImageViewChanged(imageAvailable);
        }
    }

    private void clearBitmap() {
        mMergedBackgroundBitmap = null;
        mFinalBitmap = null;
    }

    /**
     * Maneuver arrow image display state.
     */
    private enum ManeuverDisplayState {
        /**
         * Background with signpost only,
         * maneuver arrow is not visible.
         */
        BACKGROUND,

        /**
         * Background with signpost and
         * maneuver arrow.
         */
        BACKGROUND_AND_MANEUVER
    }
}
