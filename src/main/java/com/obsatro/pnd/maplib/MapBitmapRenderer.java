package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.obsatro.mapviewer2.MapViewer2Wrapper;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2CameraBehavior;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the map into a Bitmap and returns it as PNG bytes. It only returns once several drawn
 * frames in a row come out identical.
 */
@SuppressFBWarnings(value = "NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG", justification = "This library needs to be lean so we do not drag in NavUI libs just to write to logcat.")
class MapBitmapRenderer {
    private final static String TAG = MapBitmapRenderer.class.getSimpleName();

    private static final int QUALITY_LOSSLESS = 100;

    private static final int DEFAULT_IMAGE_SIZE = 256;

    private static final int FRAMES_PER_SECOND = 30;

    /**
     * 1000 / 30 in integer division is 33 ms per frame.
     */
    private static final int SKIP_TICKS = 1000 / FRAMES_PER_SECOND;

    private static final int SKIP_INITIAL_FRAMES = 10;

    /**
     * A frame is encoded only after 7 consecutive identical frames, because the count must exceed
     * 6.
     */
    private static final int FRAME_MATCH_THRESHOLD = 6;

    private ByteBuffer mByteBuffer;

    private Bitmap mBitmap;

    private int mDisplayWidth = DEFAULT_IMAGE_SIZE;

    private int mDisplayHeight = DEFAULT_IMAGE_SIZE;

    private Context mContext;

    private FrameProvider mFrameProvider;

    // OpenGL members.
    private final OpenGLEnvironment mGLEnv;

    private final GL10 mGL10;

    private int[] mCurrentPixelBuffer;

    private int[] mPreviousPixelBuffer;

    private ByteArrayOutputStream mResultStream;

    private long mLastFrameTime;

    private int mMatchCount;

    private double mFirstLatitude;

    private double mFirstLongitude;

    private double mSecondLatitude;

    private double mSecondLongitude;

    private int mZoomLevel;

    // Shared members.
    private MapController mMapController;

    private MapViewer2Wrapper mMapViewer;

    /**
     * Create a new instance of the MapBitmapRenderer.
     *
     * @param context  @NonNull the {@link android.content.Context}.
     * @param width    The width of the map image.
     * @param height   The height of the map image.
     */
    public MapBitmapRenderer(@NonNull final Context context, final int width, final int height) {
        assert width > 0;
        assert height > 0;
        mContext = context;
        mDisplayWidth = width;
        mDisplayHeight = height;
        mGLEnv = new OpenGLEnvironment(mDisplayWidth, mDisplayHeight);
        mGL10 = mGLEnv.mGL10;
        init();
    }

    /**
     * Create a new instance of the MapBitmapRenderer.
     *
     * @param context    @NonNull the {@link android.content.Context}.
     * @param controller @NonNull the (under)lying map controller.
     * @param provider   {@link FrameProvider} used to set the bitmaps.
     */
    public MapBitmapRenderer(@NonNull final Context context, @NonNull final MapController controller, final FrameProvider provider) {
        assert context != null;
        // The controller must be a MapControllerRichfield because its map viewer is taken through
        // a cast below.
        assert controller instanceof MapControllerRichfield;
        // This constructor has no GL environment, so onDrawFrame receives a null GL10 and the
        // supplied FrameProvider delivers the pixels.
        mGLEnv = null;
        mGL10 = null;
        mContext = context;
        mMapController = controller;
        mMapViewer = ((MapControllerRichfield) mMapController).getMapViewer();

        mFrameProvider = provider;
        mDisplayWidth = mFrameProvider.getWidth();
        mDisplayHeight = mFrameProvider.getHeight();

        mBitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.ARGB_8888);
        mByteBuffer = createBuffer(mDisplayWidth, mDisplayHeight);
        mCurrentPixelBuffer = new int[mDisplayWidth * mDisplayHeight];
        mPreviousPixelBuffer = new int[mDisplayWidth * mDisplayHeight];
    }

    /**
     * Create a new instance of the MapBitmapRenderer with default width and height.
     *
     * @param context  @NonNull the {@link Context}.
     */
    public MapBitmapRenderer(@NonNull final Context context) {
        this(context, DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
    }

    private void init() {
        mMapController = new MapControllerRichfield(mContext, -1);
        mMapViewer = ((MapControllerRichfield) mMapController).getMapViewer();

        mFrameProvider = new OpenGLFrameProvider(mGLEnv);

        mBitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.ARGB_8888);
        mByteBuffer = createBuffer(mDisplayWidth, mDisplayHeight);

        // The surface is created and then sized before the camera is configured or any frame is
        // drawn.
        mMapViewer.onSurfaceCreated(mGLEnv.mGL10, mGLEnv.mEGLConfig);
        mMapViewer.onSurfaceChanged(mGLEnv.mGL10, mDisplayWidth, mDisplayHeight);
        mMapViewer.GetViewControl().SetCameraBehavior(TiMapViewer2CameraBehavior.EiMapViewer2ManualCamera2D);

        mCurrentPixelBuffer = new int[mDisplayWidth * mDisplayHeight];
        mPreviousPixelBuffer = new int[mDisplayWidth * mDisplayHeight];
    }

    /**
     * Set the map center and zoom level for this renderer.
     *
     * @param latitude     <code>double</code> latitude value.
     * @param longitude    <code>double</code> longitude value.
     * @param zoomLevel    int zoom level.
     * @return this <code>MapBitmapRenderer</code>.
     */
    public MapBitmapRenderer setMapCenter(final double latitude, final double longitude, final int zoomLevel) {
        mFirstLatitude = latitude;
        mFirstLongitude = longitude;
        // Zeroing the second point selects center mode in start(). An area whose second corner is
        // exactly (0, 0) is therefore also treated as a center request.
        mSecondLatitude = 0;
        mSecondLongitude = 0;
        // setMapArea leaves mZoomLevel alone, because area mode derives the zoom from the
        // rectangle.
        mZoomLevel = zoomLevel;
        return this;
    }

    /**
     * Set the map area for this renderer.
     *
     * @param firstLatitude   <code>double</code> latitude value.
     * @param firstLongitude  <code>double</code> longitude value.
     * @param secondLatitude  <code>double</code> latitude value.
     * @param secondLongitude <code>double</code> longitude value.
     * @return this <code>MapBitmapRenderer</code>.
     */
    public MapBitmapRenderer setMapArea(final double firstLatitude, final double firstLongitude, final double secondLatitude, final double secondLongitude) {
        mFirstLatitude = firstLatitude;
        mFirstLongitude = firstLongitude;
        mSecondLatitude = secondLatitude;
        mSecondLongitude = secondLongitude;
        return this;
    }

    /**
     * Get a PNG-encoded image of the map displayed
     * on the Richfield map viewer.
     *
     * @return the PNG image bytes.
     */
    public byte[] getMapImage() {
        start();
        return render();
    }

    private boolean processBuffer(final ByteBuffer byteBuffer) {
        final int screenshotSize = mDisplayWidth * mDisplayHeight;
        mMatchCount++;
        if (mMatchCount > FRAME_MATCH_THRESHOLD) {
            for (int i = 0; i < screenshotSize; ++i) {
                // This swaps the lowest byte with the third byte and keeps alpha and green; for
                // example, 0x11223344 becomes 0x11443322.
                mCurrentPixelBuffer[i] = (mCurrentPixelBuffer[i] & 0xff00ff00 ) // Alpha and Green
                        | ((mCurrentPixelBuffer[i] & 0xff) << 16) // Blue
                        | ((mCurrentPixelBuffer[i] & 0xff0000) >> 16); // Red
            }
            // The offset starts at the last row and the stride is negative, so rows are written
            // last to first and the image is flipped vertically.
            mBitmap.setPixels(mCurrentPixelBuffer, screenshotSize - mDisplayWidth, -mDisplayWidth, 0, 0, mDisplayWidth, mDisplayHeight);
            mResultStream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, QUALITY_LOSSLESS, mResultStream);
            try {
                // The match count is reset so the next render needs a fresh run of identical
                // frames.
                mMatchCount = 0;
                mResultStream.close();
                return true;
            } catch (IOException exception) {
                Log.e(TAG, "Error closing result stream");
                exception.printStackTrace();
            }
        }
        return false;
    }

    private boolean isCurrentFrameSameAsLast(final ByteBuffer byteBuffer) {
        // The int view takes the buffer's native byte order set in createBuffer, which is what the
        // channel swap in processBuffer expects.
        IntBuffer pixelOrderedData = byteBuffer.asIntBuffer();
        pixelOrderedData.get(mCurrentPixelBuffer);
        for (int i = 0; i < mDisplayWidth * mDisplayHeight; ++i) {
            if (mCurrentPixelBuffer[i] != mPreviousPixelBuffer[i]) {
                // The current frame is copied because mCurrentPixelBuffer is overwritten by the
                // next read. Any difference restarts the match count.
                mPreviousPixelBuffer = mCurrentPixelBuffer.clone();
                mMatchCount = 0;
                return false;
            }
        }
        return true;
    }

    private ByteBuffer createBuffer(final int width, final int height) {
        final int screenshotSize = width * height;
        // Four bytes per pixel; for example, 256 x 256 takes 262,144 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(screenshotSize * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer;
    }

    private void start() {
        // Set the map center or area.
        if (mSecondLatitude == 0 && mSecondLongitude == 0) {
            mMapController.setMapCenter(mFirstLatitude, mFirstLongitude);
            mMapController.setZoomLevel(mZoomLevel);
        } else {
            mMapController.setMapArea(mFirstLatitude, mFirstLongitude, mSecondLatitude, mSecondLongitude);
        }

        // Start the Richfield drawing.
        mMapViewer.SetActive(true);
    }

    private byte[] render() {
        // Pre-render frames to let the Richfield map viewer get ready.
        for (int i = 0; i < SKIP_INITIAL_FRAMES; i++) {
            mMapViewer.onDrawFrame(mGL10);
            sleep();
        }

        // There is no frame limit: the loop only exits once processBuffer has encoded a stable
        // frame.
        while (true) {
            mMapViewer.onDrawFrame(mGL10);
            mFrameProvider.getFrame(mByteBuffer);
            if (!isCurrentFrameSameAsLast(mByteBuffer)) {
                // The buffer is cleared after every frame so the next read starts at position 0.
                mByteBuffer.clear();
                sleep();
                continue;
            }

            if (!processBuffer(mByteBuffer)) {
                mByteBuffer.clear();
                sleep();
                continue;
            }

            mByteBuffer.clear();

            break;
        }

        // The viewer is deactivated only after a PNG has been produced.
        mMapViewer.SetActive(false);
        return mResultStream.toByteArray();
    }

    private void sleep() {
        // Pacing example: 10 ms since the last frame gives a 23 ms sleep; 33 ms or more gives 0
        // ms; 0 ms is raised to 1 and gives 32 ms.
        long elapsedTicks = SystemClock.uptimeMillis() - mLastFrameTime;
        // (min: 1) conversion must happen first.
        elapsedTicks = Math.max(elapsedTicks, 1);
        // (max: SKIP_TICKS (frame rate = FRAMES_PER_SECOND)) conversion must happen second.
        elapsedTicks = Math.min(elapsedTicks, SKIP_TICKS);
        long sleepTicks = SKIP_TICKS - elapsedTicks;
        mLastFrameTime = SystemClock.uptimeMillis();
        try {
            Thread.sleep(sleepTicks);
        } catch (final InterruptedException exception) {
            exception.printStackTrace();
        }
    }

}
