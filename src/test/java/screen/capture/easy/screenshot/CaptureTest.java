/*
 * Robolectric tests that drive ServiceCapture through each capture trigger. A tiny frame is passed
 * straight to onScreenshotTaken. The tests then check the saved file, the editor launch, the
 * toasts and the overlay icon's visibility. They also cover the path without a grant, where
 * RequestPermissionActivity obtains one. ScreenshotManager is a singleton and the capture flags
 * are static, so tearDown resets them after each test.
 */
package screen.capture.easy.screenshot;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.hardware.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import screen.capture.easy.screenshot.activity.ActivityEditImage;
import screen.capture.easy.screenshot.activity.RequestPermissionActivity;
import screen.capture.easy.screenshot.service.ServiceCapture;
import screen.capture.easy.screenshot.util.ScreenshotManager;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A 2x1 red and blue bitmap, small enough for a lossless PNG round trip to be compared pixel
     * for pixel.
     */
    private final Bitmap frame = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
    private final String location = app.getCacheDir() + "/shots";
    private ServiceController<ServiceCapture> service;

    @After
    public void tearDown() {
        // Static flags and the singleton outlive a test within one process; without this reset, a
        // test could start with a grant or capture left by another.
        ServiceCapture.isCapturing = false;
        Const.isStartActivityEdit = false;
        ScreenshotManager.getInstance().release();
    }

    /**
     * A non-null intent with RESULT_OK is all onActivityResult needs to keep a grant; the binder
     * sits under the media projection extra key.
     */
    private static Intent grant() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        return new Intent().putExtras(extras);
    }

    private void start(boolean notification, boolean overlay, boolean camera, boolean shake,
                       String countdown, boolean silently) {
        new SharedPreferencesManager(app).saveSetting(notification, overlay, camera, shake);
        // commit writes synchronously, so the service reads these values when it is created just
        // after.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.savelocation_key), location)
                .putString(app.getString(R.string.filename_key), "2")
                .putString(app.getString(R.string.countdownValues_key), countdown)
                .putBoolean(app.getString(R.string.savesilently_key), silently).commit();
        service = Robolectric.buildService(ServiceCapture.class,
                new Intent(app, ServiceCapture.class).setAction(Const.ACTION_INIT)).create().startCommand(0, 1);
    }

    private List<View> overlays() {
        // Views the service added to the window manager; the overlay icon is the first.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void overlayTapSavesPngAndOpensEditor() throws Exception {
        // Granted before the service starts, so a tap captures without asking.
        ScreenshotManager.getInstance().onActivityResult(Activity.RESULT_OK, grant());
        start(false, true, false, false, "0", false);
        View icon = overlays().get(0);
        icon.performClick();
        // Countdown "0": idling the main looper runs the posted capture.
        idleMainLooper();
        assertTrue(ServiceCapture.isCapturing);
        assertEquals(View.GONE, icon.getVisibility());

        // The frame is handed in directly, in place of one from the projection.
        service.get().onScreenshotTaken(frame);
        File file = new File(location).listFiles()[0];
        assertTrue(file.getName().matches("Screenshot_\\d{8}_\\d{6}\\.png"));
        assertTrue(BitmapFactory.decodeStream(new FileInputStream(file)).sameAs(frame));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityEditImage.class.getName(), editor.getComponent().getClassName());
        assertEquals(file.getPath(), editor.getStringExtra("imagePath"));
        assertTrue(Const.isStartActivityEdit);
        assertFalse(ServiceCapture.isCapturing);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // With every trigger off, ACTION_UPDATE_VALUE must remove the overlay icon.
        new SharedPreferencesManager(app).saveSetting(false, false, false, false);
        service.withIntent(new Intent(Const.ACTION_UPDATE_VALUE)).startCommand(0, 2);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void otherTriggersCaptureAndSaveSilently() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The shake trigger needs an accelerometer, so one is added to the shadow sensor manager.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ScreenshotManager.getInstance().onActivityResult(Activity.RESULT_OK, grant());
        start(true, false, true, true, "0", true);
        // The foreground notification's content intent is the notification-tap trigger.
        Intent tap = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        Runnable[] triggers = {
                () -> service.withIntent(tap).startCommand(0, 2),
                () -> app.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON)),
                () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{30, 0, 0}).build())};
        // Each trigger runs a full capture on the same service; with silent saving the only sign
        // of success is the "Saved: " toast.
        for (Runnable trigger : triggers) {
            trigger.run();
            idleMainLooper();
            assertTrue(ServiceCapture.isCapturing);
            service.get().onScreenshotTaken(frame);
            assertFalse(ServiceCapture.isCapturing);
            assertTrue(getTextOfLatestToast().startsWith("Saved: " + location));
        }
        // After destroy no trigger is left; a capture would now ask for a grant.
        service.destroy();
        triggers[1].run();
        triggers[2].run();
        idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutGrantAsksForItAfterCountdownAndFailedSaveEndsCapture() throws Exception {
        start(false, true, false, false, "3", false);
        View icon = overlays().get(0);
        icon.performClick();
        // Two seconds into the three-second countdown, a second tap must start nothing.
        idleMainLooper(2, SECONDS);
        icon.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        idleMainLooper(2, SECONDS);
        // At four seconds exactly one request has started, so the tap during the countdown queued
        // no second capture.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The service starts the activity from a non-activity context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ServiceCapture.isCapturing);

        // The grant asked for by RequestPermissionActivity serves the next capture.
        Activity activity = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        // The activity started the system capture request; answering it with RESULT_OK stores the
        // grant in ScreenshotManager.
        shadowOf(activity).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, grant());
        icon.performClick();
        // Four seconds cover the three-second countdown.
        idleMainLooper(4, SECONDS);
        assertTrue(ServiceCapture.isCapturing);

        assertTrue(new File(location).createNewFile()); // a file where the folder should be
        // The folder can't be created where a file exists, so the save throws; the capture must
        // end with the error toast and no editor.
        service.get().onScreenshotTaken(frame);
        assertEquals(app.getString(R.string.alert_error), getTextOfLatestToast());
        assertFalse(ServiceCapture.isCapturing);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
