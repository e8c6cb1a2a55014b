/*
 * Lets the user pick an integer between the android:min and android:max attributes in a dialog
 * with a seek bar, and stores it as a string preference. The seek bar always starts at 0, so
 * values are shifted by minValue on the way in and out. onSetInitialValue loads the stored or
 * default string, and onDialogClosed writes back a confirmed choice. Every path goes through
 * setValue, which rejects numbers outside min..max.
 */
package de.fennolio.android.androidseekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference holding a seek bar over android:min..android:max. The value is persisted as a
 * String and shown as prefix + value + unit, e.g. "-80 dBm".
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int minValue;
    private final int maxValue;
    private int value;
    private String unit = "";
    private String prefix = "";
    private SeekBar seekBar;
    private TextView valueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read from the android namespace: missing attributes give 0 and 100, and a min equal to
        // or above max throws while the preference is inflated.
        minValue = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        maxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        Checks.requireBelow(minValue, maxValue, "min must be below max");
        // The value stays at minValue until onSetInitialValue replaces it.
        value = minValue;
    }

    /**
     * Unit shown after the value.
     */
    public void setUnit(String unit) {
        this.unit = unit;
        notifyChanged();
    }

    /**
     * Prefix shown before the value.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
        notifyChanged();
    }

    private void setValue(int newValue) {
        Checks.requireAtLeast(newValue, minValue, "value below min");
        Checks.requireAtMost(newValue, maxValue, "value above max");
        value = newValue;
    }

    private String format(int shown) {
        // Example: prefix "", value -80 and unit "dBm" give "-80 dBm"; with an empty unit, trim
        // removes the space left at the end.
        return String.format("%s%s %s", prefix, shown, unit).trim();
    }

    @Override
    public CharSequence getSummary() {
        return format(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring and nothing is stored, the fallback is the current value, which is
        // minValue at this point. Otherwise the XML default must parse as an int within range, or
        // this throws.
        String stored = restorePersistedValue ? getPersistedString(String.valueOf(value)) : (String) defaultValue;
        setValue(Integer.parseInt(stored));
        if (!restorePersistedValue) {
            persistString(stored);
        }
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(getContext());
        message.setText(getDialogMessage());
        layout.addView(message);
        valueText = new TextView(getContext());
        layout.addView(valueText);
        seekBar = new SeekBar(getContext());
        // Progress is an offset from minValue: with min -100 and max -20 the bar runs from 0 to
        // 80, and a value of -80 starts at progress 20.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);
        valueText.setText(format(value));
        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only the label follows the drag; the value and the stored preference change only when
        // the dialog is confirmed.
        valueText.setText(format(progress + minValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        int chosen = seekBar.getProgress() + minValue;
        // Nothing changes on cancel, or when a change listener rejects the new string; on success
        // notifyChanged refreshes the summary.
        if (positiveResult && callChangeListener(String.valueOf(chosen))) {
            setValue(chosen);
            persistString(String.valueOf(chosen));
            notifyChanged();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only value is saved; on restore it passes through setValue again, so it must still lie
        // within min..max.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.setValue(value);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setValue(saved.getValue());
    }
}
