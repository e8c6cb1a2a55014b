/*
 * Lets the user pick the refresh time from radio buttons in a dialog and saves the picked button's
 * text as the preference string. The group is fetched when the dialog view is built, the saved
 * text preselects its matching button when bound, and a positive close writes the checked text if
 * persistence is on and the listener agrees.
 */
package com.quasarel.wifiinfoclassic;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioGroupPreferenceRefreshTime extends DialogPreference {

    private RadioGroup radioGroup;

    public RadioGroupPreferenceRefreshTime(Context context,
                                           AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_radiogroup_refresh_time);
    }

    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        // The layout given in the constructor must contain this id; the other methods read
        // radioGroup after this runs.
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupRefreshTime);
        return view;
    }

    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // With no stored value, radio1 is compared with each button's text instead.
        selectRadioButton(this.getPersistedString("radio1"));
    }

    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A negative close returns here, so the previous value stays stored.
        if (!positiveResult) {
            return;
        }

        if (shouldPersist()) {
            String selection = getSelectedText();

            if (callChangeListener(selection)) {
                persistString(selection);
            }
        }
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }

    private void selectRadioButton(String label) {

        // Every button whose text equals the label is checked; non-RadioButton children of the
        // group are skipped.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View radioButton = radioGroup.getChildAt(i);
            if (radioButton instanceof RadioButton) {
                RadioButton button = (RadioButton) radioButton;
                if (button.getText().equals(label)) {
                    button.setChecked(true);
                }
            }
        }
    }

    private String getSelectedText() {
        int id = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
        return radioButton.getText().toString();

    }
}
