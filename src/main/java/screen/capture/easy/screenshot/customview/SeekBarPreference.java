package screen.capture.easy.screenshot.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import screen.capture.easy.screenshot.R;

/**
 * A preference row with a SeekBar from MIN_VALUE to MAX_VALUE whose value is persisted as an int
 * under the key.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final int DEFAULT_VALUE = 50;
    // The overlay icon's size in dp: below this it is too small to see or tap.
    private static final int MIN_VALUE = 20;
    private static final int MAX_VALUE = 100;
    private int value = DEFAULT_VALUE;
    private TextView tvValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        tvValue = view.findViewById(R.id.tvSeekBarValue);
        tvValue.setText(String.valueOf(value));
        SeekBar seekBar = view.findViewById(R.id.seekBarPref);
        seekBar.setMax(MAX_VALUE - MIN_VALUE);
        seekBar.setProgress(value - MIN_VALUE);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedInt(value);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value = progress + MIN_VALUE;
        tvValue.setText(String.valueOf(value));
        persistInt(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
