/*
 * Shows a dialog for entering an odometer reading for a workflow stage and returns it to the
 * listener under the tag dialogOdometer, together with the stage name. The arguments carry the
 * stage, the current reading and the previous one, and the field is seeded with the current
 * reading, or with the previous one when the current is 0. OK sends the result only when
 * isInputValid accepts the text; otherwise the reason is written in red in the text view.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belretix.mobile.R;
import com.belretix.mobile.features.workflow.stages.ProgressStage;

import java.util.regex.Pattern;

public class OdometerDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private EditText odometerEdit;
    private TextView odometerText;

    private String stage;
    private int previousValue;
    private int enteredValue;

    public static OdometerDialogFragment newInstance(ProgressStage stage, int currentValue, int previousValue) {
        OdometerDialogFragment f = new OdometerDialogFragment();

        // Supply dialog arguments
        Bundle args = new Bundle();
        args.putString("odometerStage", stage.toString());
        args.putInt("odometerCurrentValue", currentValue);
        args.putInt("odometerPreviousValue", previousValue);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_odometer, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitle(R.string.titleOdometer);

        // Popups are cancellable when touched outside
        setCancellableOnTouchOutside(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            stage = bundle.getString("odometerStage");

            // Previous value
            previousValue = bundle.getInt("odometerPreviousValue");

            // Entered value is either the current or the previous value
            enteredValue = bundle.getInt("odometerCurrentValue");
            // A current value of 0 falls back to the previous one: current 0 with previous 45210
            // shows 45210.
            enteredValue = enteredValue == 0 ? previousValue : enteredValue;
        }

        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);
        odometerText = view.findViewById(R.id.text_odometer);
        odometerEdit = view.findViewById(R.id.edit_odometer);

        odometerEdit.setText(String.format("%d", enteredValue));
        // Selecting everything lets the first keystroke replace the seeded number.
        odometerEdit.selectAll();
    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.button_ok) {
            if(isInputValid()) {
                Bundle bundle = new Bundle();
                // The stage is echoed back so the receiver can tell which stage the reading
                // belongs to.
                bundle.putString("odometerStage", stage);
                bundle.putInt("odometerValueEntered", Integer.parseInt(odometerEdit.getText().toString()));
                listener.onDialogResult("dialogOdometer", bundle);
                dismiss();
            }
        } else if (itemId == R.id.button_cancel) {
            dismiss(true);
        }
    }

    private void setErrorMessage(String message) {
        odometerText.setText(message);
        odometerText.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Accepts one to seven digits that are not below the previous value, so an equal reading
     * passes. Seven digits top out at 9,999,999, which keeps Integer.parseInt within int range.
     * Empty text gets its own message; any other mismatch, such as eight digits or a sign, gets
     * the upper-limit message.
     */
    private boolean isInputValid() {
        String input = odometerEdit.getText().toString();

        if(Pattern.matches("[0-9]{1,7}", input)) {
            if (Integer.parseInt(input) < previousValue) {
                setErrorMessage(String.format("Entered value should be greater than previous (%d) value", previousValue));
                return false;
            }
            return true;
        }

        if(input.isEmpty()) {
            setErrorMessage("Enter an odometer value");
        } else {
            setErrorMessage("Enter a value less than 10,000,000");
        }

        return false;
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog_Small;
    }
}
