/*
 * Shows a dialog for typing a short note, pre-filled from the "customNote" argument with any
 * leading bracketed prefix removed. onViewCreated caps the input so that the note plus a
 * "[route/driver] " prefix from the current session stays within 42 characters, and getNote later
 * adds that same prefix back in front of the cleaned text. Pressing OK with non-blank text hands
 * the note to the base dialog's listener under the tag "dialogCustomNote"; OK with blank text and
 * Cancel both just dismiss.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;

import java.util.Locale;

public class CustomNoteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Session prefix, measured in onViewCreated only to size the length limit; empty when there is
     * no session.
     */
    private String extraData;
    private MobilePakDb dbHelper = MobilePakDb.getInstance();
    private TextInputEditText customCodeEdit;
    private TextInputLayout customInput;

    public CustomNoteDialogFragment() { }

    public static CustomNoteDialogFragment newInstance(String customNote) {

        CustomNoteDialogFragment f = new CustomNoteDialogFragment();
        Bundle args = new Bundle();
        args.putString("customNote", customNote);
        f.setArguments(args);

        return f;

    }

    /**
     * Gets the entered note in upper case, prefixed with the session's route and driver if there is a session.
     */
    public String getNote() {
        // Pipes are dropped and quotes become spaces after trimming, so " it's " yields "it s" and
        // then "IT S" once upper-cased below; the prefix itself is not upper-cased.
        String text = customCodeEdit.getText()
                .toString()
                .trim()
                .replace("|", "")
                .replace("'", " ")
                .replace("\"", " ");

        SessionData session = dbHelper.getSession(requireContext());
        String routeInfo = (session != null) ? "[" + session.getRoute() + "/" + session.getDriver() + "] " : "";
        return routeInfo + text.toUpperCase(Locale.US);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.button_ok:
                // The blank check trims just as getNote does, so spaces alone send no result.
                if (!TextUtils.isEmpty(customCodeEdit.getText().toString().trim())) {
                    Bundle result = new Bundle();
                    result.putString("customNote", getNote());
                    listener.onDialogResult("dialogCustomNote", result);
                }
                // falls through to dismiss
            case R.id.button_cancel:
                this.dismiss();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_custom_note, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setTitle(R.string.enterNote);

        if (getArguments() != null) {
            String displayNote = getArguments().getString("customNote");
            if (displayNote != null && displayNote.startsWith("[")) {
                // strip the "[route/driver] " prefix
                displayNote = displayNote.replaceFirst("\\[?.*?]", "");
                displayNote = displayNote.replaceFirst(" ", "");
            }
            ((EditText)view.findViewById(R.id.edit_custom)).setText(displayNote);
        }

        customCodeEdit = view.findViewById(R.id.edit_custom);
        customInput = view.findViewById(R.id.input_custom);
        SessionData session = dbHelper.getSession(requireContext());

        extraData = "";
        if (session != null) {
            extraData += "[" + session.getRoute() + "/" + session.getDriver() + "] ";
        }

        // The limit leaves room for the prefix getNote adds: a 7-character prefix such as "[12/7]
        // " leaves 35 characters for the note.
        int max = (int) Math.floor(42 - extraData.length());

        InputFilter[] filters;
        filters = new InputFilter[]{ new InputFilter.LengthFilter(max) };

        customCodeEdit.setFilters(filters);
        customInput.setCounterMaxLength(max);

        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
    }

}
