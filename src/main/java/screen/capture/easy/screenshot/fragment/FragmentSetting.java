/*
 * Preference screen built from R.xml.setting that keeps each preference's summary in step with its
 * stored value. onStart registers it as a listener on the screen's SharedPreferences, locks
 * portrait, applies the theme and fills the summaries; onDestroyView unregisters it. A change
 * refreshes the matching summary, chosen by the preference's title resource. A theme change also
 * offers a restart through ActivityMain. A save-silently change sends every stored setting to a
 * running ServiceCapture.
 */
package screen.capture.easy.screenshot.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import screen.capture.easy.screenshot.Const;
import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.customview.SeekBarPreference;
import screen.capture.easy.screenshot.service.ServiceCapture;
import screen.capture.easy.screenshot.util.FilePickerPreference;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;

public class FragmentSetting extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Assigned in onStart and read by onSharedPreferenceChanged for current values.
     */
    private SharedPreferences prefs;
    /**
     * Fallback summary for the save location when no location is stored, read from
     * SharedPreferencesManager in onStart.
     */
    private String defaultLocation;
    private SharedPreferencesManager sharedPreferencesManager;
    private View root;

    public FragmentSetting() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference hierarchy is loaded once per fragment creation; later steps look
        // preferences up by key.
        addPreferencesFromResource(R.xml.setting);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration runs on every onStart, while removal happens in onDestroyView.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The requested orientation is changed on the host activity, so it stays portrait after
        // this screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // Needs sharedPreferencesManager, created on the line above.
        setTheme();
        prefs = getPreferenceScreen().getSharedPreferences();
        ListPreference countdownListPreference = (ListPreference) findPreference(getString(R.string.countdownValues_key));
        ListPreference theme = (ListPreference) findPreference(getString(R.string.theme_key));
        ListPreference fileNamePref = (ListPreference) findPreference(getString(R.string.filename_key));
        FilePickerPreference saveLocationPref = (FilePickerPreference) findPreference(getString(R.string.savelocation_key));
        SeekBarPreference seekBarPref = (SeekBarPreference) findPreference(getString(R.string.seekbarpref_key));
        // The summary shows the raw stored value, or the first countdownValues entry when nothing
        // is stored.
        countdownListPreference.setSummary(prefs.getString(getString(R.string.countdownValues_key), getResources().getStringArray(R.array.countdownValues)[0]));
        String valueTheme = getResources().getStringArray(R.array.themeValues)[0];
        theme.setSummary(prefs.getString(getString(R.string.theme_key), valueTheme));
        // The file name preference stores an index as a string, and the summary is the
        // R.array.filename entry at that index; a stored "1" shows the second entry. The value
        // must parse as an int within that array's range.
        String value = prefs.getString(getString(R.string.filename_key), getResources().getStringArray(R.array.filename_values)[0]);
        int index = Integer.parseInt(value);
        Log.d("Test", "" + index);
        fileNamePref.setSummary(getResources().getStringArray(R.array.filename)[index]);
        defaultLocation = new SharedPreferencesManager(getActivity()).getSaveLocation();
        saveLocationPref.setSummary(prefs.getString(getString(R.string.savelocation_key), defaultLocation));
    }

    /**
     * Compares the stored theme type with the first three themeValues entries, mapping them to
     * light, dark and black. With no match, the activity theme stays as it is.
     */
    private void setTheme() {
        String[] themeArray = getResources().getStringArray(R.array.themeValues);
        if (sharedPreferencesManager.getThemeType().equals(themeArray[0]))
            getActivity().setTheme(R.style.LightTheme);
        else if (sharedPreferencesManager.getThemeType().equals(themeArray[1]))
            getActivity().setTheme(R.style.DarkTheme);
        else if (sharedPreferencesManager.getThemeType().equals(themeArray[2]))
            getActivity().setTheme(R.style.BlackTheme);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not in this screen are ignored; the switch then picks the case by the preference's
        // title resource, not its key.
        Preference pref = findPreference(key);
        if (pref == null) return;
        switch (pref.getTitleRes()) {
            case R.string.theme:
                // Falls back to the first themeArray entry when no theme is stored.
                String valueTheme = getResources().getStringArray(R.array.themeArray)[0];
                pref.setSummary(prefs.getString(getResources().getString(R.string.theme_key), valueTheme));
                // OK relaunches ActivityMain and finishes the current activity so the new theme
                // applies. Cancelling keeps the new summary, but the theme waits for a restart.
                new AlertDialog.Builder(getActivity())
                        .setTitle("You must restart app for change theme")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getActivity(), ActivityMain.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        })
                        .create()
                        .show();
                break;
            case R.string.countdownvaluetittle:
                ListPreference listPrefcd = (ListPreference) findPreference(getString(R.string.countdownValues_key));
                // Falls back to the first countdownArray entry.
                listPrefcd.setSummary(prefs.getString(getString(R.string.countdownValues_key), getResources().getStringArray(R.array.countdownArray)[0]));
                break;
            case R.string.fileName:
                String value = prefs.getString(getString(R.string.filename_key), getResources().getStringArray(R.array.filename_values)[0]);
                // Same index lookup as in onStart: the stored string picks the R.array.filename
                // entry.
                int index = Integer.parseInt(value);
                pref.setSummary(getResources().getStringArray(R.array.filename)[index]);
                break;
            case R.string.saveLocation:
                pref.setSummary(prefs.getString(getString(R.string.savelocation_key), defaultLocation));
                break;
            case R.string.saveSilentlyTittle:
                // Only save-silently pushes settings to the service from this screen; the other
                // cases only refresh summaries.
                updateService();
                break;
        }
    }


    private void updateService() {
        // The host must be ActivityMain. Nothing is sent unless ServiceCapture is running; then
        // every stored setting goes as an extra, and the file type is always "PNG".
        if (((ActivityMain) getActivity()).isServiceRunning(ServiceCapture.class)) {
            Intent intent = new Intent(getActivity(), ServiceCapture.class);
            intent.setAction(Const.ACTION_UPDATE_VALUE);
            intent.putExtra(getString(R.string.save_notification_icon), sharedPreferencesManager.getNotificationMode());
            intent.putExtra(getString(R.string.save_overlay_icon), sharedPreferencesManager.getOverlayIconMode());
            intent.putExtra(getString(R.string.save_camera_button), sharedPreferencesManager.getCameraButtonMode());
            intent.putExtra(getString(R.string.save_shake), sharedPreferencesManager.getShakeMode());
            intent.putExtra(getString(R.string.savesilently_key), sharedPreferencesManager.getSaveSilently());

            intent.putExtra(getString(R.string.countdownValues_key), sharedPreferencesManager.getCountDown());

            intent.putExtra(getString(R.string.filename_key), sharedPreferencesManager.getFileName());
            intent.putExtra(getString(R.string.savelocation_key), sharedPreferencesManager.getSaveLocation());
            intent.putExtra(getString(R.string.filetype_key), "PNG");

            getActivity().startService(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops change callbacks once the view is gone; onStart registers again if the fragment
        // starts later.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
