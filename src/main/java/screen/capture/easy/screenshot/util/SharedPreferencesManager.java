/*
 * Reads and writes the app's settings through AppPreferences. Internal flags use the literal keys
 * below, and user settings use R.string keys. List settings are stored as strings and, when unset,
 * default to the first entry of their values array. Each instance holds the context only to
 * resolve those keys and arrays.
 */
package screen.capture.easy.screenshot.util;

import android.content.Context;

import safety.com.br.android_shake_detector.core1.AppPreferences;
import screen.capture.easy.screenshot.Const;
import screen.capture.easy.screenshot.R;

/**
 * The app's settings, in the default SharedPreferences that FragmentSetting's preferences also
 * write, under the same R.string keys.
 */
public class SharedPreferencesManager {
    /**
     * Literal keys for app state, apart from the R.string keys of user settings.
     */
    private static final String KEY_LAST_DESTROY = "lastDestroy";
    private static final String KEY_REMOVE_ADS = "removeAds";
    private static final String KEY_START_PRESSED = "startPressed";
    private static final String KEY_PASS_FIRST_TIME = "passFirstTime";
    private static final String KEY_FIRST_LOG = "firstLog";

    private Context context;
    private AppPreferences appPreferences;

    public SharedPreferencesManager(Context context) {
        this.context = context;
        appPreferences = new AppPreferences(context);
    }

    public void setLastDestroy(long time) {
        appPreferences.putLong(KEY_LAST_DESTROY, time);
    }

    /**
     * Unset gives the first entry of R.array.themeValues.
     */
    public String getThemeType() {
        return appPreferences.getString(context.getString(R.string.theme_key),
                context.getResources().getStringArray(R.array.themeValues)[0]);
    }

    public boolean checkIsRemoveAds() {
        return appPreferences.getBoolean(KEY_REMOVE_ADS, false);
    }

    public void setRemoveAds(boolean removeAds) {
        appPreferences.putBoolean(KEY_REMOVE_ADS, removeAds);
    }

    /**
     * The SimpleDateFormat pattern of R.array.filename at the stored index.
     */
    public String getFileName() {
        // The stored value is an index kept as a string: "2", as the test writes, picks
        // R.array.filename[2]. A value that isn't a number throws NumberFormatException, and one
        // past the array's end throws ArrayIndexOutOfBoundsException.
        String index = appPreferences.getString(context.getString(R.string.filename_key),
                context.getResources().getStringArray(R.array.filename_values)[0]);
        return context.getResources().getStringArray(R.array.filename)[Integer.parseInt(index)];
    }

    public String getSaveLocation() {
        // FilePickerPreference also starts its browsing from this value.
        return appPreferences.getString(context.getString(R.string.savelocation_key), Const.defaultLocationSDCard2);
    }

    public boolean getNotificationMode() {
        return appPreferences.getBoolean(context.getString(R.string.save_notification_icon), false);
    }

    public boolean getOverlayIconMode() {
        return appPreferences.getBoolean(context.getString(R.string.save_overlay_icon), false);
    }

    public boolean getCameraButtonMode() {
        return appPreferences.getBoolean(context.getString(R.string.save_camera_button), false);
    }

    public boolean getShakeMode() {
        return appPreferences.getBoolean(context.getString(R.string.save_shake), false);
    }

    /**
     * Writes all four trigger flags together, so a caller sets every trigger in one call.
     */
    public void saveSetting(boolean notification, boolean overlayIcon, boolean cameraButton, boolean shake) {
        appPreferences.putBoolean(context.getString(R.string.save_notification_icon), notification);
        appPreferences.putBoolean(context.getString(R.string.save_overlay_icon), overlayIcon);
        appPreferences.putBoolean(context.getString(R.string.save_camera_button), cameraButton);
        appPreferences.putBoolean(context.getString(R.string.save_shake), shake);
    }

    public void startPressed(boolean pressed) {
        appPreferences.putBoolean(KEY_START_PRESSED, pressed);
    }

    public boolean isPassFirstTime() {
        return appPreferences.getBoolean(KEY_PASS_FIRST_TIME, false);
    }

    public void setPassFirstTime(boolean pass) {
        appPreferences.putBoolean(KEY_PASS_FIRST_TIME, pass);
    }

    public boolean getSaveSilently() {
        return appPreferences.getBoolean(context.getString(R.string.savesilently_key), false);
    }

    /**
     * Seconds to wait before a capture, from R.array.countdownValues.
     */
    public int getCountDown() {
        // Stored as a string, so "3" gives 3; an empty or non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(appPreferences.getString(context.getString(R.string.countdownValues_key),
                context.getResources().getStringArray(R.array.countdownValues)[0]));
    }

    /**
     * True only the first time it is asked after the install.
     */
    public boolean isFirstLog() {
        // Defaults to true, and the first read writes false, so only one call ever sees true.
        boolean first = appPreferences.getBoolean(KEY_FIRST_LOG, true);
        if (first) appPreferences.putBoolean(KEY_FIRST_LOG, false);
        return first;
    }

    /**
     * The overlay icon's size in dp, from the Settings SeekBarPreference.
     */
    public int getOverlaySize() {
        // 50 when the SeekBarPreference has never been moved.
        return appPreferences.getInt(context.getString(R.string.seekbarpref_key), 50);
    }
}
