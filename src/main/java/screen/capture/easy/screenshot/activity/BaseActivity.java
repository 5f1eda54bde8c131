/*
 * Base activity that applies the user's saved theme when created, stores the current time in
 * preferences each time it stops, wraps fragment replacement on the framework FragmentManager, and
 * checks or requests the write-external-storage permission. The preferences manager is created in
 * onCreate before setTheme reads it, so both the theme and the stop timestamp depend on onCreate
 * having run first.
 */
package screen.capture.easy.screenshot.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;

public class BaseActivity extends AppCompatActivity
{
    private SharedPreferencesManager sharedPreferencesManager;
    private static final int REQUEST_WRITE_PERMISSION = 786;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesManager = new SharedPreferencesManager(BaseActivity.this);
        setTheme();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sharedPreferencesManager.setLastDestroy(System.currentTimeMillis());
    }

    protected void replaceFragment(int resId,Fragment fragment,String TAG) {

        // getFragments exists only from API 26, so the version check short-circuits before it on
        // older devices, where the fragment is always replaced; on newer ones a fragment already
        // attached is left as is.
        if (!fragment.isDetached() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getFragmentManager().getFragments().contains(fragment)) {
            return;
        }
        // commitAllowingStateLoss avoids an exception if this runs after the activity saved its
        // state, at the risk of the change being lost on restore.
        getFragmentManager().beginTransaction().replace(resId,fragment,TAG).commitAllowingStateLoss();

    }

    /**
     * Replaces the container content like replaceFragment but records it on the back stack, so
     * Back restores the previous fragment.
     */
    protected void addFragment(int resId,Fragment fragment,String TAG,String BACK_STACK) {
        getFragmentManager().beginTransaction().replace(resId, fragment, TAG).addToBackStack(BACK_STACK).commitAllowingStateLoss();
    }

    public void setTheme() {
        String[] themeValues = getResources().getStringArray(R.array.themeValues);
        // The stored value is matched against the first three themeValues entries in order; a
        // value matching none leaves the current theme unchanged.
        if (sharedPreferencesManager.getThemeType().equals(themeValues[0])) {
            getTheme().applyStyle(R.style.LightTheme, true);
        } else if (sharedPreferencesManager.getThemeType().equals(themeValues[1])) {
            getTheme().applyStyle(R.style.DarkTheme, true);
        } else if (sharedPreferencesManager.getThemeType().equals(themeValues[2])) {
            getTheme().applyStyle(R.style.BlackTheme, true);
        }
    }


    public boolean checkPermission(){
        // Below API 23 the permission is granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M
                || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
            return true;
        }else
            return false;
    }
    public void requestPermission()
    {
        //Request WRITE_EXTERNAL_STORAGE permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            Log.d("Permission", "not granted");
        }else{
            Log.d("Permission", "granted");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a grant is logged; a denial or a different request code has no effect.
        if (requestCode == REQUEST_WRITE_PERMISSION)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Log.d("Permission", "granted");
            }
        }
    }


}
