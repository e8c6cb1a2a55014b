/*
 * Shows a dialog of radio buttons for the graph colors setting and stores the visible text of the
 * chosen button as the preference value. When the dialog opens, the group is looked up in the
 * inflated layout and the button whose text equals the stored string is checked. On a confirmed
 * close, the checked button's text is persisted if the change listener accepts it.
 */
package com.quasarel.wifiinfoclassic;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/*
 * Special preference dialog class for custom graph colors setting
 */
public class RadioGroupPreferenceGraphColors extends DialogPreference {

    private RadioGroup radioGroup;

    public RadioGroupPreferenceGraphColors(Context context,
                                           AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_radiogroup_graph_colors);
    }

    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupGraphColors);
        return view;
    }

    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // When nothing is stored, radioGraphColorsNormal is matched against the button texts; if
        // no button text equals the string, no button is checked.
        selectRadioButton(this.getPersistedString("radioGraphColorsNormal"));
    }

    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Cancelling or dismissing leaves the stored value unchanged.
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
        // Supplies the XML default value as a string.
        return (a.getString(index));
    }

    private void selectRadioButton(String label) {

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
