package screen.capture.easy.screenshot.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

import java.nio.Buffer;

/**
 * Keeps the screen-capture grant and takes frames with it. From Android 14 a grant serves one
 * MediaProjection and one VirtualDisplay, so both are made once per grant and kept for the next
 * capture.
 */
public class ScreenshotManager {
    // A still screen draws no new frame, so after this wait the last one is taken.
    private static final long LATEST_FRAME_DELAY_MS = 300;

    private static ScreenshotManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private onGrantedPermissionListener onGrantedPermissionListener;
    private Intent grantData;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private Image latestImage;
    private OnScreenshotListener pendingListener;
    private final Runnable deliverLatest = new Runnable() {
        @Override
        public void run() {
            if (latestImage != null) deliver(latestImage);
        }
    };

    public interface onGrantedPermissionListener {
        void onResult(boolean result);
    }

    public interface OnScreenshotListener {
        /**
         * Gets the screen as a bitmap, or null when the projection stopped before a frame came.
         */
        void onScreenshotTaken(Bitmap bitmap);
    }

    public static ScreenshotManager getInstance() {
        if (instance == null) {
            instance = new ScreenshotManager();
        }
        return instance;
    }

    public void requestScreenshotPermission(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    public void setOnGrantedPermissionListener(onGrantedPermissionListener listener) {
        onGrantedPermissionListener = listener;
    }

    /**
     * A granted result replaces the kept grant and drops the projection made from the old one.
     * The listener is answered once and then cleared; each request sets its own.
     */
    public void onActivityResult(int resultCode, Intent data) {
        boolean granted = resultCode == Activity.RESULT_OK && data != null;
        if (granted) {
            release();
            grantData = data;
        }
        onGrantedPermissionListener listener = onGrantedPermissionListener;
        onGrantedPermissionListener = null;
        if (listener != null) listener.onResult(granted);
    }

    /**
     * Hands the next frame (or, on a still screen, the last one) to the listener. Returns false
     * and calls nothing when there is no kept grant.
     */
    public boolean takeScreenshot(Context context, OnScreenshotListener listener) {
        if (grantData == null) return false;
        if (mediaProjection == null && !startProjection(context)) return false;
        pendingListener = listener;
        handler.postDelayed(deliverLatest, LATEST_FRAME_DELAY_MS);
        return true;
    }

    /**
     * Stops the projection and forgets the grant; a pending capture gets nothing.
     */
    public void release() {
        pendingListener = null;
        handler.removeCallbacks(deliverLatest);
        if (latestImage != null) latestImage.close();
        latestImage = null;
        if (virtualDisplay != null) virtualDisplay.release();
        virtualDisplay = null;
        if (imageReader != null) imageReader.close();
        imageReader = null;
        MediaProjection projection = mediaProjection;
        mediaProjection = null;
        grantData = null;
        if (projection != null) projection.stop();
    }

    private boolean startProjection(Context context) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = manager.getMediaProjection(Activity.RESULT_OK, grantData);
        if (projection == null) {
            grantData = null;
            return false;
        }
        mediaProjection = projection;
        // Registered before the display is made, as Android 14 requires. When the system or the
        // user stops the projection, the grant is spent and a pending capture ends empty.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (projection != mediaProjection) return;
                OnScreenshotListener listener = pendingListener;
                release();
                if (listener != null) listener.onScreenshotTaken(null);
            }
        }, handler);

        DisplayMetrics metrics = new DisplayMetrics();
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        // Every frame is taken off the reader so it never fills up; the last one is kept.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (latestImage != null) latestImage.close();
                latestImage = reader.acquireLatestImage();
                if (latestImage != null && pendingListener != null) deliver(latestImage);
            }
        }, handler);
        virtualDisplay = projection.createVirtualDisplay("ScreenCapture", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
        return true;
    }

    private void deliver(Image image) {
        OnScreenshotListener listener = pendingListener;
        pendingListener = null;
        handler.removeCallbacks(deliverLatest);
        listener.onScreenshotTaken(toBitmap(image));
    }

    /**
     * Rows may be padded past the image width, so the bitmap is made as wide as a row and then
     * cropped.
     */
    private static Bitmap toBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        int pixelStride = plane.getPixelStride();
        int rowPadding = plane.getRowStride() - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        // The kept image may be handed over again, so its buffer is read from the start.
        Buffer buffer = plane.getBuffer();
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        return rowPadding == 0 ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }
}
