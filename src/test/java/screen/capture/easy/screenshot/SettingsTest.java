/*
 * Tests the settings fragment opened from the main activity's settings tab. Values are written
 * straight into the default shared preferences before openSettings. After the test changes them
 * through the preferences, the folder-picker dialog and the overlay-size seek bar, they are read
 * back from preference summaries and SharedPreferencesManager getters. Other tests check that a
 * theme change restarts the activity with that theme, and that toggling silent save sends every
 * setting to the capture service only while it runs.
 */
package screen.capture.easy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.fragment.FragmentSetting;
import screen.capture.easy.screenshot.service.ServiceCapture;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences the fragment writes, so changes show through its getters.
     */
    private final SharedPreferencesManager manager = new SharedPreferencesManager(app);
    private ActivityMain activity;
    private FragmentSetting settings;

    private void openSettings() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.findViewById(R.id.btnSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its tag after the click's transaction has run on the looper.
        settings = (FragmentSetting) activity.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTSETTING);
    }

    private <T extends Preference> T pref(int key) {
        // Unchecked cast to the preference type the caller expects; a wrong type fails where the
        // result is used.
        return (T) settings.findPreference(app.getString(key));
    }

    private void store(int key, String value) {
        // commit stores the value synchronously, before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    @Test
    public void summariesFollowStoredValues() throws Exception {
        String dir = tmp.newFolder("shots").getPath();
        new File(dir, "sub").mkdir();
        store(R.string.countdownValues_key, "5");
        store(R.string.theme_key, "black");
        // Option "1" shows as the pattern yyyy-MM-dd-HH-mm-ss in the summary below.
        store(R.string.filename_key, "1");
        store(R.string.savelocation_key, dir);
        openSettings();
        assertEquals("5", pref(R.string.countdownValues_key).getSummary());
        assertEquals("black", pref(R.string.theme_key).getSummary());
        assertEquals("yyyy-MM-dd-HH-mm-ss", pref(R.string.filename_key).getSummary());
        assertEquals(dir, pref(R.string.savelocation_key).getSummary());

        // Setting values through the preferences updates both the summary and what the manager
        // reads; option 2 gives the 'Screenshot'_ pattern.
        this.<ListPreference>pref(R.string.countdownValues_key).setValue("10");
        this.<ListPreference>pref(R.string.filename_key).setValue("2");
        assertEquals("10", pref(R.string.countdownValues_key).getSummary());
        assertEquals(10, manager.getCountDown());
        assertEquals("'Screenshot'_yyyyMMdd_HHmmss", pref(R.string.filename_key).getSummary());
        assertEquals("'Screenshot'_yyyyMMdd_HHmmss", manager.getFileName());

        // The folder picker lists ".." and "sub"; pick "sub", then Select.
        ListView list = settings.getView().findViewById(android.R.id.list);
        // Clicks the save-location row at the list position given by its order, which opens the
        // folder picker.
        list.performItemClick(null, pref(R.string.savelocation_key).getOrder(), 0);
        // Item 1 is sub, after the .. entry at index 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms the open folder, storing its path and updating the summary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String sub = new File(dir, "sub").getPath();
        assertEquals(sub, pref(R.string.savelocation_key).getSummary());
        assertEquals(sub, manager.getSaveLocation());

        // The overlay icon size starts above 0 dp.
        View row = pref(R.string.seekbarpref_key).getView(null, list);
        ((SeekBar) row.findViewById(R.id.seekBarPref)).setProgress(0);
        // The seek bar's lowest position maps to a stored and displayed size of 20.
        assertEquals(20, manager.getOverlaySize());
        assertEquals("20", ((TextView) row.findViewById(R.id.tvSeekBarValue)).getText());
    }

    @Test
    public void themeChangeRestartsWithTheTheme() {
        openSettings();
        // Choosing dark updates the summary and shows a dialog whose positive button restarts the
        // activity.
        this.<ListPreference>pref(R.string.theme_key).setValue("dark");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dark", pref(R.string.theme_key).getSummary());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());

        // Building the activity from the restart intent shows the stored theme applied: its window
        // background resolves to 0xFF424242.
        ActivityMain restarted = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        TypedValue background = new TypedValue();
        restarted.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(0xFF424242, background.data);
    }

    @Test
    public void saveSilentlyReachesOnlyARunningService() {
        // The arguments are notify, overlay, camera and shake, as the extras checked below show.
        manager.saveSetting(true, false, true, false);
        store(R.string.savelocation_key, "/tmp/shots");
        openSettings();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceCapture.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Only with ServiceCapture reported as running does the preference change reach it.
        shadowOf(am).setServices(Collections.singletonList(running));
        CheckBoxPreference silently = pref(R.string.savesilently_key);
        // Checking the box sends the update at once.
        silently.setChecked(true);

        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(ServiceCapture.class.getName(), update.getComponent().getClassName());
        assertEquals("updateValueService", update.getAction());
        Bundle extras = update.getExtras();
        // Nine extras, one per setting; the unset ones carry defaults: countdown 0, the plain
        // yyyyMMdd_HHmmss pattern and PNG.
        assertEquals(9, extras.size());
        assertTrue(extras.getBoolean(app.getString(R.string.save_notification_icon)));
        // With a default of true, this passes only if the extra is present and false.
        assertFalse(extras.getBoolean(app.getString(R.string.save_overlay_icon), true));
        assertTrue(extras.getBoolean(app.getString(R.string.save_camera_button)));
        assertFalse(extras.getBoolean(app.getString(R.string.save_shake), true));
        assertTrue(extras.getBoolean(app.getString(R.string.savesilently_key)));
        assertEquals(0, extras.getInt(app.getString(R.string.countdownValues_key), -1));
        assertEquals("yyyyMMdd_HHmmss", extras.getString(app.getString(R.string.filename_key)));
        assertEquals("/tmp/shots", extras.getString(app.getString(R.string.savelocation_key)));
        assertEquals("PNG", extras.getString(app.getString(R.string.filetype_key)));

        shadowOf(am).setServices(Collections.emptyList());
        // With no running service, unchecking sends nothing.
        silently.setChecked(false);
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
