/*
 * Offers the locality setting as a radio button dialog whose persisted value is the label of the
 * selected button. The view hook finds the group, the bind hook checks the button matching the
 * saved label, and the close hook saves the checked label only after a positive close that the
 * change listener approves.
 */
package com.quasarel.wifiinfoclassic;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioGroupPreferenceLocality extends DialogPreference {

    private RadioGroup radioGroup;

    public RadioGroupPreferenceLocality(Context context,
                                           AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_radiogroup_locality);
    }

    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        // Cached here because onBindDialogView and onDialogClosed both use it, and both run after
        // the view is created.
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupLocality);
        return view;
    }

    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Falls back to radiodefault when nothing has been stored yet.
        selectRadioButton(this.getPersistedString("radiodefault"));
    }

    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            return;
        }

        if (shouldPersist()) {
            String selection = getSelectedText();

            // A listener returning false vetoes the change, and nothing is stored.
            if (callChangeListener(selection)) {
                persistString(selection);
            }
        }
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }

    private void selectRadioButton(String label) {

        // Matching is by text, so if a button's label changes, a value saved under the old label
        // no longer checks any button.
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
