/*
 * Holds app-wide constants: ad-loading state codes, action and tag strings, property-name keys,
 * one mutable flag and two Pictures-folder paths.
 */
package screen.capture.easy.screenshot;

import android.os.Environment;

import java.io.File;

public class Const {
    /**
     * The three ad codes are distinct, so a state variable can hold exactly one of them.
     */
    public static final int ADS_LOADING = 0;
    public static final int ADS_LOADED = 1;
    public static final int ADS_LOAD_FAILED = 2;
    public static final long SKIP_SPLASH_TIME = 300000L;
    public static final String REMOVE_ADS_KEY = "upgrade_premium";
    public static final String ACTION_INIT = "initService";
    public static final String ACTION_UPDATE_VALUE = "updateValueService";
    public static final String ACTION_VIEWERACTIVITY_LOADED = "activityloaded";
    public static final String ACTION_ON_OFF_OVERLAY = "actionOnOffOverlay";
    public static final String ACTION_SCREEN_CAPTURE_NOTIFICATION = "NOTIFICATION";
    public static final String ACTION_UPDATE_LIST_IMAGE = "actionUpdateListImage";
    public static final String ACTION_RUN_MAINACTIVITY = "mainactivity";
    public static final String ACTION_NOTIFY_OPENAPP = "openAppNotify";
    public static final String SETTING = "setting";
    public static final String GALLERY = "gallery";
    public static final String HOME = "home";
    public static final String TAG_FRAGMENTMENU = "FragmentMenuOption";
    public static final String TAG_FRAGMENTGALLERY = "FragmentImageView";
    public static final String TAG_FRAGMENTSETTING = "FragmentSetting";
    public static final String SCALE_X = "scalex";
    public static final String SCALE_Y = "scaley";
    public static final String PIVOT_Y = "pivoty";
    /**
     * Mutable static flag, false until assigned and shared across the whole process.
     */
    public static boolean isStartActivityEdit;
    /**
     * Computed once, when Const is first loaded, as the public Pictures directory followed by a
     * separator, so a file name can be appended directly.
     */
    public static final String defaultLocationSDCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator;
    /**
     * Same base plus a subfolder name with no trailing separator, so callers must add
     * File.separator before appending a file name.
     */
    public static final String defaultLocationSDCard2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "ScreenShootES";
}
