/*
 * Presents the theme choice as a dialog of radio buttons, persisting the chosen button's label
 * text rather than an id or index. Opening the dialog caches the group from the layout and checks
 * the button labelled with the saved value; confirming saves the currently checked label when
 * persistence is enabled and the change listener returns true.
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
 * Special preference dialog class for theme setting
 */
public class RadioGroupPreferenceTheme extends DialogPreference {

    private RadioGroup radioGroup;

    public RadioGroupPreferenceTheme(Context context,
                                           AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_radiogroup_theme);
    }

    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        // Kept in a field so the bind and close hooks, which run later, can reach the group.
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupTheme);
        return view;
    }

    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // radioLight is used as the saved value until the user confirms a choice.
        selectRadioButton(this.getPersistedString("radioLight"));
    }

    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            return;
        }

        // When persistence is off, the selection is neither read nor passed to the listener.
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

    /**
     * Reads the label of whichever button is checked at close time; this is the string that gets
     * persisted.
     */
    private String getSelectedText() {
        int id = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
        return radioButton.getText().toString();

    }
}
