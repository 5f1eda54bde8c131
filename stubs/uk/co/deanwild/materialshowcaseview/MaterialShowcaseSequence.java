// Stand-in for MaterialShowcaseView's guide, which is not served here: shows each item in a dialog, once per id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity activity;
    private final String sequenceId;
    private final List<String[]> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * The stand-in does not spotlight the target; it shows the content with its dismiss button.
     */
    public void addSequenceItem(View target, String content, String dismissText) {
        items.add(new String[]{content, dismissText});
    }

    public void start() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(sequenceId, false)) return;
        prefs.edit().putBoolean(sequenceId, true).apply();
        showItemDelayed(0);
    }

    private void showItemDelayed(int position) {
        if (position >= items.size()) return;
        handler.postDelayed(() -> {
            // The screen may have gone while the guide waited.
            if (activity.isFinishing()) return;
            new AlertDialog.Builder(activity)
                    .setMessage(items.get(position)[0])
                    .setPositiveButton(items.get(position)[1], (dialog, which) -> showItemDelayed(position + 1))
                    .setCancelable(false)
                    .show();
        }, config.getDelay());
    }
}
