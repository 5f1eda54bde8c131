/*
 * Tests the home screen of the main activity: its switches, row buttons, shake option and start
 * button. Settings are seeded through SharedPreferencesManager.saveSetting before start builds and
 * resumes a new activity, and each start reads them back. The start flow is followed through the
 * storage permission request, the screen-capture request and its result, the overlay permission
 * dialog, and the capture service's start, update and stop intents.
 */
package screen.capture.easy.screenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.service.ServiceCapture;
import screen.capture.easy.screenshot.util.ScreenshotManager;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @After
    public void releaseGrant() {
        // The singleton outlives the activity, so a capture granted in one test would otherwise be
        // seen by the next.
        ScreenshotManager.getInstance().release();
    }

    private void start() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        // Idles so that work posted during creation runs before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean on(int id) {
        return this.<CompoundButton>view(id).isChecked();
    }

    private int icon() {
        // The resource id the start button's background was inflated from, which tells the start
        // icon from the stop icon.
        return shadowOf(view(R.id.btnStart).getBackground()).getCreatedFromResId();
    }

    private ShadowActivity startWith(boolean notify, boolean overlay, boolean shake) {
        // The third flag is always passed as false here.
        new SharedPreferencesManager(app).saveSetting(notify, overlay, false, shake);
        start();
        return shadowOf(activity);
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void switchesAndRowButtonsSaveAndRestore() {
        // An accelerometer is registered so shake mode is available and its error text stays
        // hidden.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start();
        assertEquals(View.GONE, view(R.id.tvShakeError).getVisibility());
        // Row buttons toggle their switches just as a tap on the switch does; the second start
        // shows all three as saved on, with camera still off.
        view(R.id.btnNotify).performClick();
        view(R.id.swOverlay).performClick();
        view(R.id.btnShake).performClick();
        start();
        assertTrue(on(R.id.swNotify) && on(R.id.swOverlay) && on(R.id.swShake));
        assertFalse(on(R.id.swCamera));
    }

    @Test
    public void noAccelerometerTurnsShakeOff() {
        // No accelerometer is registered, so the stored shake flag is turned off, its controls are
        // disabled and the error is shown.
        startWith(false, false, true);
        assertFalse(on(R.id.swShake) || view(R.id.swShake).isEnabled() || view(R.id.btnShake).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.tvShakeError).getVisibility());
        // The shake setting is written back as off, not just hidden.
        assertFalse(new SharedPreferencesManager(app).getShakeMode());
    }

    @Test
    public void startWithNothingSelectedOnlyToasts() {
        ShadowActivity shadow = startWith(false, false, false);
        view(R.id.btnStart).performClick();
        assertEquals("Nothing has been selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void startAsksForCaptureThenStartsAndStopsService() {
        // Overlay drawing is allowed, so only the missing storage permission blocks the first tap.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowActivity shadow = startWith(false, true, false);
        // No storage permission yet: the tap asks for it and stops.
        view(R.id.btnStart).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as an activity started for result; taking it
        // off the queue lets the next check see that nothing else was started.
        shadow.getNextStartedActivityForResult(); // the permission request
        assertNull(shadow.getNextStartedActivityForResult());

        grantStorage();
        view(R.id.btnStart).performClick();
        // With storage granted, the tap asks for screen capture with request code 1000.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent(), request.intent.getComponent());
        assertEquals(1000, request.requestCode);
        // Cancelling bumps REQUEST_ID to 1001 and starts no service, and the next request uses the
        // new code.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1001, activity.REQUEST_ID);
        assertNull(shadowOf(app).getNextStartedService());

        view(R.id.btnStart).performClick();
        request = shadow.getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        // An OK result with data starts the service with the init action and swaps the button to
        // the stop icon.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(R.drawable.ic_stop_main, icon());
        assertEquals("initService", shadowOf(app).getNextStartedService().getAction());

        // With the service reported as running, the camera row sends it an update, and a newly
        // built activity shows the stop icon at once.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceCapture.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        view(R.id.btnCamera).performClick();
        assertEquals("updateValueService", shadowOf(app).getNextStartedService().getAction());
        start();
        assertEquals(R.drawable.ic_stop_main, icon());
        // While the service runs, the start button stops it and restores the start icon.
        view(R.id.btnStart).performClick();
        assertEquals(ServiceCapture.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_start_main, icon());
    }

    @Test
    public void grantWithoutOverlayAsksForItAndRetries() {
        grantStorage();
        // Storage is granted but overlay drawing is not; notifications are on, so something is
        // selected.
        ShadowActivity shadow = startWith(true, false, false);
        view(R.id.btnStart).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The capture grant alone starts nothing while the overlay permission is missing.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.ic_start_main, icon());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No OVERLAY permission", dialog.getTitle());
        // The dialog's positive button opens the overlay permission settings.
        dialog.clickOn(android.R.id.button1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());
        // Coming back to the activity retries the capture request with code 1000.
        controller.pause().resume();
        assertEquals(1000, shadow.getNextStartedActivityForResult().requestCode);
    }
}
