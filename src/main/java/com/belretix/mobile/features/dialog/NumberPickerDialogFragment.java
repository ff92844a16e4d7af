/*
 * Shows a keypad dialog for entering a number between a minimum and a maximum, optionally with
 * decimals, and returns it through the base dialog's listener. Each newInstance overload packs the
 * title, range, decimal flag and, in one case, a starting value into the arguments. onViewCreated
 * reads them into fields, wires the keypad and seeds the field through setValue. addDigit, delete
 * and setValue each recheck the text with isInputValid, which needs both the pattern and
 * isWithinRange to pass, and enable OK only then. OK parses the field and sends it under the tag
 * dialogNumberPicker.
 */
package com.belretix.mobile.features.dialog;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belretix.mobile.R;
import com.belretix.mobile.widget.MobilePakToast;

public class NumberPickerDialogFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher {

    /**
     * Allows up to six digits, a dot and any number of decimals; one to six digits, a dot and at
     * most three decimals; or a plain integer of one to nine digits. Since String.matches needs
     * the whole text to match, "" and "1234567.5" fail while ".5", "12." and "123456789" pass.
     */
    private static final String DECIMAL_REGEX = "^(\\d{0,6}\\.\\d{1,})|(\\d{1,6}\\.\\d{0,3})|(\\d{1,9})$";

    private EditText numberEdit;
    private Button decimalButton;
    private Button okButton;
    /**
     * Filled from the arguments in onViewCreated: isWithinRange compares against the two bounds,
     * and allowDecimals picks the message wording and how setValue formats the number.
     */
    private boolean allowDecimals;
    private double minimumValue;
    private double maximumValue;
    private double currentValue;

    /**
     * The minimum is fixed at 0.0 and no starting value is stored, so reading the value key later
     * yields 0.0 and the field opens empty.
     */
    public static NumberPickerDialogFragment newInstance(String title, double maximum, boolean allowDecimals) {
        NumberPickerDialogFragment f = new NumberPickerDialogFragment();

        // Supply dialog arguments
        Bundle args = new Bundle();
        args.putString("numberPickerTitle", title);
        args.putDouble("numberPickerMinimum", 0.0);
        args.putDouble("numberPickerMaximum", maximum);
        args.putBoolean("numberPickerAllowDecimals", allowDecimals);
        f.setArguments(args);
        return f;
    }

    public static NumberPickerDialogFragment newInstance(String title, double minimum, double maximum, boolean allowDecimals) {
        NumberPickerDialogFragment f = new NumberPickerDialogFragment();

        // Supply dialog arguments
        Bundle args = new Bundle();
        args.putString("numberPickerTitle", title);
        args.putDouble("numberPickerMinimum", minimum);
        args.putDouble("numberPickerMaximum", maximum);
        args.putBoolean("numberPickerAllowDecimals", allowDecimals);
        f.setArguments(args);
        return f;
    }

    /**
     * The only overload that stores a starting value, though a value of 0 still opens an empty
     * field because setValue is called with overZero false.
     */
    public static NumberPickerDialogFragment newInstance(String title, double currentValue, double minimum, double maximum, boolean allowDecimals) {
        NumberPickerDialogFragment f = new NumberPickerDialogFragment();

        // Supply dialog arguments
        Bundle args = new Bundle();
        args.putString("numberPickerTitle", title);
        args.putDouble("numberPickerValueEntered", currentValue);
        args.putDouble("numberPickerMinimum", minimum);
        args.putDouble("numberPickerMaximum", maximum);
        args.putBoolean("numberPickerAllowDecimals", allowDecimals);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_number_picker, container);
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog_Small;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Caps the height at 85% of the display height, e.g. 1700 pixels on a 2000-pixel screen,
        // while the width wraps its content.
        Point size = new Point();
        requireDialog().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (size.y * 0.85));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Popups shouldn't be cancellable when touching outside
        setCancellableOnTouchOutside(false);

        // Without arguments the fields keep their defaults: range 0 to 0, no decimals, starting
        // value 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            setTitle(arguments.getString("numberPickerTitle"));

            allowDecimals = arguments.getBoolean("numberPickerAllowDecimals");
            minimumValue = arguments.getDouble("numberPickerMinimum");
            maximumValue = arguments.getDouble("numberPickerMaximum");
            currentValue = arguments.getDouble("numberPickerValueEntered");
        }

        numberEdit = view.findViewById(R.id.edit_number);
        decimalButton = view.findViewById(R.id.button_decimal);
        decimalButton.setEnabled(allowDecimals);
        okButton = view.findViewById(R.id.button_ok);

        numberEdit.addTextChangedListener(this);

        // Must run after okButton is found, because setValue updates its enabled state.
        setValue(currentValue, false);

        view.findViewById(R.id.button_0).setOnClickListener(v->addDigit(0));
        view.findViewById(R.id.button_1).setOnClickListener(v->addDigit(1));
        view.findViewById(R.id.button_2).setOnClickListener(v->addDigit(2));
        view.findViewById(R.id.button_3).setOnClickListener(v->addDigit(3));
        view.findViewById(R.id.button_4).setOnClickListener(v->addDigit(4));
        view.findViewById(R.id.button_5).setOnClickListener(v->addDigit(5));
        view.findViewById(R.id.button_6).setOnClickListener(v->addDigit(6));
        view.findViewById(R.id.button_7).setOnClickListener(v->addDigit(7));
        view.findViewById(R.id.button_8).setOnClickListener(v->addDigit(8));
        view.findViewById(R.id.button_9).setOnClickListener(v->addDigit(9));

        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_delete).setOnClickListener(this);
        decimalButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.button_decimal) {
            String input = numberEdit.getText().toString();
            if (!input.contains(".")) {
                numberEdit.append(".");
            }
        } else if (itemId == R.id.button_ok) {
            Bundle bundle = new Bundle();
            // Parses the text as it stands; the button's enabled state comes from the last
            // isInputValid run by addDigit, delete or setValue.
            bundle.putDouble("numberPickerValueEntered", Double.parseDouble(numberEdit.getText().toString()));
            listener.onDialogResult("dialogNumberPicker", bundle);
            dismiss();
        } else if (itemId == R.id.button_delete) {
            String s = numberEdit.getText().toString();
            // Delete on an empty field changes nothing, and OK stays disabled because an empty
            // string fails the pattern.
            if (!s.isEmpty()) {
                numberEdit.setText(s.substring(0, s.length() - 1));
            }
            okButton.setEnabled(isInputValid());
        } else if (itemId == R.id.button_cancel) {
            dismiss(true);
        }
    }

    /**
     * Digits are always appended at the end of the text, and OK is rechecked after each one: with
     * a maximum of 10, typing 1 enables OK and then 5 disables it, because 15 exceeds the maximum.
     */
    private void addDigit(int digit) {
        numberEdit.append(digit+"");
        okButton.setEnabled(isInputValid());
    }

    /**
     * Clears the field, then writes num unless it is 0 and overZero is false. With decimals, 2.5
     * shows as "2.5"; without them, the int cast truncates 2.9 to "2", while currentValue keeps
     * 2.9.
     */
    protected void setValue(double num, boolean overZero) {
        currentValue = num;
        numberEdit.setText("");
        if (overZero || num != 0) {
            if (allowDecimals) {
                numberEdit.setText(String.valueOf(num));
            } else {
                numberEdit.setText(String.valueOf((int)num));
            }
        }
        okButton.setEnabled(isInputValid());
    }

    // Convenience method for setting minimum
    void setMinimum(double minimum) {
        minimumValue = minimum;
    }

    // Convenience method for setting maximum
    void setMaximum(double maximum) {
        maximumValue = maximum;
    }

    // Convenience method for enabling the decimal point button
    void setAllowDecimals() {
        decimalButton.setEnabled(true);
    }

    /**
     * The && stops before parsing when the pattern fails, so "" or "." never reaches
     * Double.parseDouble; isWithinRange may also show a toast as a side effect.
     */
    protected boolean isInputValid() {
        String input = numberEdit.getText().toString();
        return input.matches(DECIMAL_REGEX) && isWithinRange(Double.parseDouble(numberEdit.getText().toString()));
    }

    /**
     * Case-insensitive substring test of the title against the localized weight string; a null
     * title gives false, and isEnteringSequence does the same with the sequence string.
     */
    protected boolean isEnteringWeights(String title) {
        return title != null && title.toLowerCase().contains(getString(R.string.weight).toLowerCase());
    }

    protected boolean isEnteringSequence(String title) {
        return title != null && title.toLowerCase().contains(getString(R.string.sequence).toLowerCase());
    }

    /**
     * Each failing check shows a toast and returns false, in this order: a zero weight while the
     * preference is off, a zero sequence, a value below the minimum, then one above the maximum. A
     * zero weight with the preference on returns true before the range checks, so it passes even
     * with a minimum of 1.
     */
    private boolean isWithinRange(double value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean allowDeliveryWeight = prefs.getBoolean("allow_delivery_weight", false);
        String title = "";
        if (getArguments() != null) {
            title = getArguments().getString("numberPickerTitle", "");
        }

        if(isEnteringWeights(title) && value == 0 && !allowDeliveryWeight) {
            MobilePakToast ToastMessage = MobilePakToast.makeText(getContext(), getString(R.string.unallowedZeroWeight), Toast.LENGTH_SHORT);
            ToastMessage.show();
            return false;
        }

        if(isEnteringSequence(title) && value == 0.0) {
            MobilePakToast ToastMessage = MobilePakToast.makeText(getContext(), getString(R.string.unallowedZeroSequence), Toast.LENGTH_SHORT);
            ToastMessage.show();
            return false;
        }

        if (value == 0 && allowDeliveryWeight && isEnteringWeights(title)){
            return true;
        }

        if (value < minimumValue) {
            String flag;
            // The _double or _int message matches the decimal setting; the format receives the
            // entered value first, then the bound.
            if (allowDecimals) {
                flag = requireContext().getString(R.string.numberLessThanMin_double);
            } else {
                flag = requireContext().getString(R.string.numberLessThanMin_int);
            }
            MobilePakToast ToastMessage = MobilePakToast.makeText(getContext(), String.format(flag, value, minimumValue), Toast.LENGTH_SHORT);
            ToastMessage.show();
            return false;
        }

        if (value > maximumValue) {
            String flag;
            if (allowDecimals) {
                flag = requireContext().getString(R.string.numberGreaterThanMax_double);
            } else {
                flag = requireContext().getString(R.string.numberGreaterThanMax_int);
            }
            MobilePakToast ToastMessage = MobilePakToast.makeText(getContext(), String.format(flag, value, maximumValue), Toast.LENGTH_SHORT);
            ToastMessage.show();
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
