/*
 * Shows four switches that choose how a screenshot is triggered (notification, overlay icon,
 * camera button, shake) and a button that starts or stops ServiceCapture. Each switch change is
 * saved to SharedPreferencesManager at once, and when the service is running the service is sent
 * an update intent. Starting needs at least one switch on, the host ActivityMain's permission on M
 * and up, and a screenshot permission from ScreenshotManager whose answer comes back through a
 * listener. A granted answer saves the settings and starts the service with the init action, but
 * only when overlay permission is present. When the overlay settings screen is opened from the
 * dialog, onResume replays the start click once on return.
 */
package screen.capture.easy.screenshot.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.lib.ad.AdsHelper;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

import screen.capture.easy.screenshot.Const;
import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.activity.ActivityMain;
import screen.capture.easy.screenshot.service.ServiceCapture;
import screen.capture.easy.screenshot.util.ScreenshotManager;
import screen.capture.easy.screenshot.util.SharedPreferencesManager;
import screen.capture.easy.screenshot.util.Utils;
import screen.capture.easy.screenshot.util.rating.RateHelper;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FragmentMenuOption extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String TAG = "FragmentMenuOption";
    private SwitchMaterial swNotificationIcon;
    private SwitchMaterial swOverlayIcon;
    private SwitchMaterial swCameraButton, swShake;
    private Button btnStart;
    private AlertDialog alertDialog;
    private LinearLayout linearLayoutAds;
    /**
     * Built on the first start attempt and reused by later ones, so ScreenshotManager always
     * receives the same instance.
     */
    private ScreenshotManager.onGrantedPermissionListener onGrantedPermissionListener;
    private String SHOWCASE_ID = "aloha";
    /**
     * Set by the dialog's OK button just before opening the system overlay settings; onResume
     * reads it and clears it to resume the start flow.
     */
    private boolean isStartRequestOverlayPermission = false;
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Kept so that a new "Nothing has been selected" toast can cancel the previous one instead of
     * queueing behind it.
     */
    private Toast toast;

    public FragmentMenuOption() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before init because init reads the saved switch states from it.
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        init(view);

        // The banner goes into linearLayoutAds, which init assigns, so init must run first; it is
        // skipped once the remove-ads flag is set.
        if (!sharedPreferencesManager.checkIsRemoveAds())
            AdsHelper.getInstance().loadBanner(linearLayoutAds, "banner_main");
    }

    /**
     * Public and may run before onViewCreated, so the preferences manager is created lazily. It
     * returns quietly when the fragment has no activity, and before its views exist it shows
     * nothing and leaves the first-time flag unset.
     */
    public void showTutorial() {
        if (sharedPreferencesManager == null) {
            if (getActivity() == null) return;
            sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        }
        Log.d("ICT_FragmentMenuOption", "showTutorial: " + sharedPreferencesManager.isPassFirstTime());
        if (sharedPreferencesManager.isPassFirstTime()) return;
        if (getView() == null) return;
        Log.d("ICT_FragmentMenuOption", "showTutorial: show");
        // The flag is set before the sequence is built, so a later call returns at the
        // isPassFirstTime check.
        sharedPreferencesManager.setPassFirstTime(true);
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);
        sequence.setConfig(config);

        sequence.addSequenceItem(
                swNotificationIcon,
                "Enable it for capture screen by pressing notification", "GOT IT");

        sequence.addSequenceItem(
                swOverlayIcon,
                "Enable it for create overlay icon and capture from that", "GOT IT");

        sequence.addSequenceItem(swCameraButton,
                "Enable it if you have camera button for capture screen by pressing camera button", "GOT IT");
        sequence.addSequenceItem(swShake, "Enable it for capture screen by shaking your phone", "GOT IT");
        // Items run in the order added, so the tour visits the four switches top to bottom and
        // ends on the start button.
        sequence.addSequenceItem(btnStart, "Press it for starting capture your screen", "GOT IT");
        sequence.start();
    }

    private void init(View view) {
        swNotificationIcon = view.findViewById(R.id.swNotify);
        swOverlayIcon = view.findViewById(R.id.swOverlay);
        swCameraButton = view.findViewById(R.id.swCamera);
        swShake = view.findViewById(R.id.swShake);
        btnStart = view.findViewById(R.id.btnStart);
        linearLayoutAds = view.findViewById(R.id.linearLayoutAds);

        // Saved states are applied before the listeners are attached at the lines below, so
        // restoring them does not call saveSetting or send a service update.
        swNotificationIcon.setChecked(sharedPreferencesManager.getNotificationMode());
        swOverlayIcon.setChecked(sharedPreferencesManager.getOverlayIconMode());
        swCameraButton.setChecked(sharedPreferencesManager.getCameraButtonMode());
        swShake.setChecked(sharedPreferencesManager.getShakeMode());

        // Each row button only flips its switch; the flip then fires onCheckedChanged like a
        // direct tap.
        btnStart.setOnClickListener(this);
        view.findViewById(R.id.btnCamera).setOnClickListener(this);
        view.findViewById(R.id.btnNotify).setOnClickListener(this);
        view.findViewById(R.id.btnOverlay).setOnClickListener(this);
        view.findViewById(R.id.btnShake).setOnClickListener(this);

        swNotificationIcon.setOnCheckedChangeListener(this);
        swOverlayIcon.setOnCheckedChangeListener(this);
        swCameraButton.setOnCheckedChangeListener(this);
        swShake.setOnCheckedChangeListener(this);

        // The button's icon shows the current state: a stop icon while ServiceCapture runs,
        // otherwise a start icon.
        if (isServiceRunning(ServiceCapture.class)) {
            btnStart.setBackgroundResource(R.drawable.ic_stop_main);
        } else btnStart.setBackgroundResource(R.drawable.ic_start_main);

        // Listeners are already attached here, so forcing a checked shake switch off also saves
        // the off state and updates a running service.
        if (!Utils.checkShakeSensor(getActivity().getApplicationContext())) {
            swShake.setChecked(false);
            swShake.setEnabled(false);
            view.findViewById(R.id.btnShake).setEnabled(false);
            view.findViewById(R.id.tvShakeError).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compares the fully qualified class name with every running service, passing
     * Integer.MAX_VALUE so the list is not cut short. It returns false when the manager is null or
     * nothing matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        // Clicks are ignored while the fragment is detached, since every branch needs the
        // activity.
        if (getActivity() == null) return;
        if (view.getId() == R.id.btnStart) {
            onStartClicked();
        } else
            switch (view.getId()) {
                case R.id.btnCamera:
                    swCameraButton.setChecked(!swCameraButton.isChecked());
                    break;
                case R.id.btnNotify:
                    swNotificationIcon.setChecked(!swNotificationIcon.isChecked());
                    break;
                case R.id.btnOverlay:
                    swOverlayIcon.setChecked(!swOverlayIcon.isChecked());
                    break;
                case R.id.btnShake:
                    swShake.setChecked(!swShake.isChecked());
                    break;
            }
    }

    /**
     * The running state picks the direction: not running leads to the start path, running leads to
     * the stop path.
     */
    private void onStartClicked() {
        if (!isServiceRunning(ServiceCapture.class)) {
            if (checkSomethingSelected()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the host's permission check fails, it asks for that permission and
                    // returns before any screenshot permission request; the start click is not
                    // replayed here.
                    if (!((ActivityMain) getActivity()).checkPermission()) {
                        ((ActivityMain) getActivity()).requestPermission();
                        return;
                    }
                }
                // The answer arrives later through the listener registered at the end of this
                // branch, not as a return value.
                ScreenshotManager.getInstance().requestScreenshotPermission(getActivity(), ((ActivityMain) getActivity()).REQUEST_ID);
                if (onGrantedPermissionListener == null) {
                    onGrantedPermissionListener = new ScreenshotManager.onGrantedPermissionListener() {
                        @Override
                        public void onResult(boolean result) {
                            Log.d(TAG, "onResult: " + result);
                            if (result) {
                                // On a grant, the overlay check gates everything: without overlay
                                // permission the dialog is shown and nothing is saved or started.
                                if (checkOverlayOption()) {
                                    sharedPreferencesManager.saveSetting(swNotificationIcon.isChecked(),
                                            swOverlayIcon.isChecked(),
                                            swCameraButton.isChecked(), swShake.isChecked());
                                    sharedPreferencesManager.startPressed(true);
                                    btnStart.setBackgroundResource(R.drawable.ic_stop_main);
                                    startServiceCapture();
                                }
                            } else {
                                // On a refusal, the host's REQUEST_ID goes up by one so the next
                                // request uses a new id, and the overlay check still runs and may
                                // show the dialog.
                                if (getActivity() != null) ((ActivityMain) getActivity()).REQUEST_ID++;
                                checkOverlayOption();
                            }
                        }
                    };
                }
                ScreenshotManager.getInstance().setOnGrantedPermissionListener(onGrantedPermissionListener);
            } else {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                // The toast uses the application context. Showing is then limited to an attached
                // activity that is not finishing.
                toast = Toast.makeText(getActivity().getApplicationContext(), "Nothing has been selected", Toast.LENGTH_LONG);
                if (getActivity() != null && !getActivity().isFinishing()) toast.show();
            }
        } else { //off
            // Stop path: the start flag is cleared before the service is stopped, and the icon is
            // switched back to start.
            sharedPreferencesManager.startPressed(false);
            Objects.requireNonNull(getActivity()).stopService(new Intent(getActivity(), ServiceCapture.class));
            btnStart.setBackgroundResource(R.drawable.ic_start_main);
        }
    }

    /**
     * Returns false, after showing the dialog, only on M and up with an attached activity and no
     * overlay permission. In every other case it returns true: below M, when detached, or when the
     * check throws.
     */
    private boolean checkOverlayOption() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
            try {
                Log.d(TAG, "canDrawOverlay: " + Settings.canDrawOverlays(getActivity()));
                if (!Settings.canDrawOverlays(getActivity())) {
                    showDialogOpenSetting();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Every switch leads to the same full save, whatever changed.
        checkedChange();
    }

    private void checkedChange() {
        // All four states are written together, even when only one changed. The save happens
        // before the activity check, so it happens even when the fragment is detached.
        sharedPreferencesManager.saveSetting(swNotificationIcon.isChecked(),
                swOverlayIcon.isChecked(),
                swCameraButton.isChecked(),
                swShake.isChecked());
        if (getActivity() == null) return;
        // The update intent is only sent while the service runs; otherwise the saved values wait
        // for the next start.
        if (((ActivityMain) getActivity()).isServiceRunning(ServiceCapture.class)) {
            Intent intent = new Intent(getActivity(), ServiceCapture.class);
            intent.setAction(Const.ACTION_UPDATE_VALUE);
            getActivity().startService(intent);
        }
    }

    /**
     * Returns true when at least one trigger is on.
     */
    private boolean checkSomethingSelected() {
        return swCameraButton.isChecked()
                || swNotificationIcon.isChecked()
                || swOverlayIcon.isChecked()
                || swShake.isChecked();
    }


    private void showDialogOpenSetting() {
        Log.d("ActivityMain", "showDialogOpenSetting: ");
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("No OVERLAY permission");
        alertDialog.setMessage("Go to setting to open permission for SREENSHOT CAPTURE?");
        alertDialog.setIcon(R.drawable.ic_config_16px);
        // The flag is set before leaving for settings so that onResume, on return, runs
        // onStartClicked again.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() == null) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isStartRequestOverlayPermission = true;
                    // The package URI opens the overlay permission page for this app rather than
                    // the general list.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName())));
                }
                if (alertDialog != null) alertDialog.dismiss();
            }
        });
        // The dialog is shown only while the activity is attached and not finishing; an exception
        // from show is printed and ignored.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //start capture service
    public void startServiceCapture() {
        if (getActivity() == null) return;
        try {
            Intent intent = new Intent(getActivity(), ServiceCapture.class);
            intent.setAction(Const.ACTION_INIT);
            getActivity().startService(intent);
            // The overlay guide is shown only when the overlay switch is on at the moment of
            // starting.
            if (swOverlayIcon.isChecked()) showGuide();
            RateHelper.showOnCount((ActivityMain) getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Anchors an empty view near the top-left corner to point the guide at the overlay icon
    private void showGuide() {
        View view = new View(getActivity());

        ViewGroup rootContainer = ((ViewGroup) getView());
        // A zero-size view pinned top-left through FrameLayout params, placed at x 0 and y 80
        // pixels, gives the showcase a target to point at.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        rootContainer.addView(view, params);

        view.setX(0f);
        view.setY(80f);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        // It uses its own sequence id, separate from the first-run tutorial's SHOWCASE_ID.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "aloha2");
        sequence.setConfig(config);
        sequence.addSequenceItem(
                view,
                "Touch it for capture screen", "GOT IT");
        sequence.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so the replay happens once per visit to settings; it repeats
        // the whole start path, including a new screenshot permission request.
        if (isStartRequestOverlayPermission) {
            isStartRequestOverlayPermission = false;
            onStartClicked();
        }
    }

}
