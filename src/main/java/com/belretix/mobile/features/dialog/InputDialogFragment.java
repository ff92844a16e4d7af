/*
 * Collects one line of text with a character cap, optionally prefilled. When the field is
 * editable, OK requires non-empty text and returns it to the listener as "inputText" under the
 * "dialogInput" tag. When the field is read-only, OK only closes. Cancel always closes without a
 * result.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.belretix.mobile.R;

public class InputDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private EditText editText;
    private TextInputLayout inputLayout;
    /**
     * Read from the arguments. It stays false when there are none, which also skips the empty-text
     * check.
     */
    private boolean isEditable;

    /**
     * Both shorter overloads make the field editable, and this one also starts it empty.
     */
    public static InputDialogFragment newInstance(String title, String button, int characterLimit) {
        return newInstance(title, "", true, button, characterLimit);
    }

    public static InputDialogFragment newInstance(String title, String initialText, String button, int characterLimit) {
        return newInstance(title, initialText, true, button, characterLimit);
    }

    public static InputDialogFragment newInstance(String title, String initialText, boolean editable, String button, int characterLimit) {
        InputDialogFragment fragment = new InputDialogFragment();

        Bundle args = new Bundle();
        args.putString("inputTitle", title);
        args.putString("inputText", initialText);
        args.putBoolean("inputEditable", editable);
        args.putString("inputButton", button);
        args.putInt("inputCharLimit", characterLimit);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_input, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        setCancellableOnTouchOutside(false);

        Button button = view.findViewById(R.id.button);
        editText = view.findViewById(R.id.edit_input);
        inputLayout = view.findViewById(R.id.input_layout);

        view.findViewById(R.id.button_cancel).setOnClickListener(v -> dismiss());

        Bundle arguments = getArguments();

        if (arguments != null) {
            setTitle(arguments.getString("inputTitle"));
            button.setText(arguments.getString("inputButton"));
            editText.setText(arguments.getString("inputText"));

            isEditable = arguments.getBoolean("inputEditable");
            // A non-focusable field still shows its text but cannot be typed into.
            editText.setFocusable(isEditable);

            int editTextLimit = arguments.getInt("inputCharLimit");

            // The length filter caps the input, and the layout counter shows the same maximum, so
            // the counter and the cap always agree.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(editTextLimit);

            editText.setFilters(filterArray);
            inputLayout.setCounterMaxLength(editTextLimit);
        }

        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only editable dialogs reject empty text, so a read-only one can be confirmed with
        // nothing in it.
        if (isEditable && editText.getText().toString().isEmpty()) {
            Toast.makeText(requireContext(), "The reason cannot be empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Focusability was set from isEditable, so only editable dialogs send a result.
        if (editText.isFocusable()) {
            // Send back the entered text through a bundle
            Bundle data = new Bundle();
            data.putString("inputText", editText.getText().toString());
            listener.onDialogResult("dialogInput", data);
        }

        dismiss();
    }

    /**
     * Used by DialogFragment when it creates the dialog, giving this dialog the small style.
     */
    @Override
    public int getTheme() {
        return R.style.Theme_Dialog_Small;
    }
}
