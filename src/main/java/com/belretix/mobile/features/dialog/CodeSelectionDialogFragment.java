package com.belretix.mobile.features.dialog;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Class to show dialog to confirm a single skip/completion code
 * as well as for selecting hold, note and skip/service completion codes.
 *
 * Call newInstance() to obtain a CodeSelectionDialogFragment. This is a DialogFragment with
 * methods setTitle and setCancellableOnTouchOutside implemented.
 * Set a DialogListener to obtain results in dialogResult.
 *
 */
public class CodeSelectionDialogFragment extends BaseDialogFragment implements View.OnClickListener,
                                                                               AdapterView.OnItemSelectedListener{
    private static final String LOG_TAG = "CodeSelectionDialogFragment";

    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    private String title;
    private String message;
    private Button code1Button;
    private Button code2Button;
    private Button code3Button;
    private Button code4Button;
    private Button code5Button;
    private Button code6Button;
    private Button customCodeButton;
    private Button cancelButton;
    /**
     * Filled by setDataType.
     */
    private ArrayList<KeyedData> data = null;
    private String codeType;
    private boolean isConfirming;
    private String previousSelection;
    private Spinner extraCodesSpinner;
    /**
     * Stays false until the first onItemSelected call. The spinner fires that call itself when its
     * adapter and selection are set, not the user.
     */
    private boolean isExtraSpinnerShown;
    private ProgressBar loadingProgressBar;
    private boolean isUsingGateway;
    private boolean isPreviousSelectionCustomNote;

    public static CodeSelectionDialogFragment newInstance(String type) {
        return newInstance(type, false, false);
    }

    public static CodeSelectionDialogFragment newInstance(String type, boolean wantsConfirmation, boolean usingGateway) {
        return newInstance(type, wantsConfirmation, null, usingGateway);
    }

    public static CodeSelectionDialogFragment newInstance(String type, String previousSelection) {
        return newInstance(type, false, previousSelection, false);
    }

    /**
     * Options are kept in the arguments bundle so they survive recreation. The keys must match
     * those read in onCreateView. previousSelection may be null.
     */
    public static CodeSelectionDialogFragment newInstance(String type, boolean wantsConfirmation, String previousSelection, boolean isUsingGateway) {
        CodeSelectionDialogFragment frag = new CodeSelectionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("codeSelectionType", type);
        bundle.putBoolean("codeSelectionConfirmSingle", wantsConfirmation);
        bundle.putString("codeSelectionPreviousSelection", previousSelection);
        bundle.putBoolean("codeSelectionUsingGateway", isUsingGateway);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        codeType = bundle.getString("codeSelectionType");
        boolean wantsConfirmation = bundle.getBoolean("codeSelectionConfirmSingle");
        previousSelection = bundle.getString("codeSelectionPreviousSelection");
        isUsingGateway = bundle.getBoolean("codeSelectionUsingGateway");

        // Must run before the size check below, because it loads data and sets the title.
        setDataType(codeType);

        View view;
        // The single-confirmation layout is used only for skip or complete when exactly one code
        // exists. Its OK button returns data.get(0).
        if (wantsConfirmation &&
            (codeType.equals("codeSelectionSkip") || codeType.equals("codeSelectionComplete")) &&
            data.size() == 1) {
            view = inflater.inflate(R.layout.dialog_confirm_single, container);
            // onViewCreated branches on this: the confirm layout has none of the code buttons,
            // spinner or progress bar.
            isConfirming = true;
        } else {
            view = inflater.inflate(R.layout.dialog_code_selection, container);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!isConfirming) {
            code1Button = view.findViewById(R.id.button_code1);
            code2Button = view.findViewById(R.id.button_code2);
            code3Button = view.findViewById(R.id.button_code3);
            code4Button = view.findViewById(R.id.button_code4);
            code5Button = view.findViewById(R.id.button_code5);
            code6Button = view.findViewById(R.id.button_code6);
            cancelButton = view.findViewById(R.id.button_cancel);
            loadingProgressBar = view.findViewById(R.id.progress_loading);
            extraCodesSpinner = view.findViewById(R.id.spinner_extra_codes);

            code1Button.setOnClickListener(this);
            code2Button.setOnClickListener(this);
            code3Button.setOnClickListener(this);
            code4Button.setOnClickListener(this);
            code5Button.setOnClickListener(this);
            code6Button.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            if (codeType.equals("codeSelectionNote")) {
                //the custom button goes on the right for an odd number of up to six notes,
                //otherwise on the left
                if (data.size() % 2 == 0 || data.size() > 6) {
                    customCodeButton = view.findViewById(R.id.button_custom_code_left);
                } else {
                    customCodeButton = view.findViewById(R.id.button_custom_code_right);
                }

                customCodeButton.setOnClickListener(this);
            }

            // Set before populateFields applies the adapter and selection. The callback that this
            // triggers is swallowed by isExtraSpinnerShown.
            extraCodesSpinner.setOnItemSelectedListener(this);

            populateFields();
        } else {
            if (codeType.equals("codeSelectionSkip")) {
                message = getString(R.string.confirm_skip);
                title = getString(R.string.titleSkipConfirmation);
            } else if (codeType.equals("codeSelectionComplete")) {
                message = getString(R.string.confirm_completion);
                title = getString(R.string.titleCompletionConfirmation);
            }

            TextView messageText = view.findViewById(R.id.text_message);
            messageText.setText(message);
            view.findViewById(R.id.button_code1).setOnClickListener(this);
            view.findViewById(R.id.button_cancel).setOnClickListener(this);
        }
        setTitle(title);
        // This also makes an outside touch or back report "dialogCancelled" through dismiss(true).
        setCancellableOnTouchOutside(true);

        //receive a broadcast when the service exception pops up or the gateway
        //aborts/disconnects, so we know to update or destroy this dialog
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belretix.mobile.GATEWAY_CONFIRM_SERVICE_EXCEPTION");
        intentFilter.addAction("com.belretix.mobile.GATEWAY_ABORTED");
        intentFilter.addAction("com.belretix.mobile.GATEWAY_DISCONNECTED");
        // Not exported, so only broadcasts sent by this app arrive. Unregistered in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_code1) {
            // Button N returns data index N-1. populateFields only shows buttons for indexes that
            // exist.
            dismiss(data.get(0));
        } else if (id == R.id.button_code2) {
            dismiss(data.get(1));
        } else if (id == R.id.button_code3) {
            dismiss(data.get(2));
        } else if (id == R.id.button_code4) {
            dismiss(data.get(3));
        } else if (id == R.id.button_code5) {
            dismiss(data.get(4));
        } else if (id == R.id.button_code6) {
            dismiss(data.get(5));
        } else if (id == R.id.button_custom_code_left || id == R.id.button_custom_code_right) {
            String notePassedIn = "";
            // Only a previously chosen custom note is pre-filled. A previous selection that
            // matches a note code starts the editor empty.
            if (isPreviousSelectionCustomNote) notePassedIn = previousSelection;
            CustomNoteDialogFragment customNoteDialogFragment = CustomNoteDialogFragment.newInstance(notePassedIn);
            // The custom text under "customNote" is returned as the selected code.
            customNoteDialogFragment.setDialogListener((dialogCode, bundle) -> dismiss(bundle.getString("customNote")));
            // Assumes the host context is a FragmentActivity.
            customNoteDialogFragment.show(((FragmentActivity) requireContext()).getSupportFragmentManager(), "dialogCustomNote");
        } else if (id == R.id.button_cancel) {
            //cancel returns a blank for notes and skips to stop without assigning a code
            if (codeType.equals("codeSelectionNote") || codeType.equals("codeSelectionSkip")) {
                dismiss("");
            }
            dismiss(true);
        } else {
            Timber.d(LOG_TAG, "Could not find id");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isExtraSpinnerShown) {
            // Position 0 is the "more choices" header and returns a blank. Example: position 1
            // returns data index 5, the first code not on a button.
            if (position > 0) {
                //TODO make this spinner call make the same data structure as the buttons so they are able to be dismissed the same
                dismiss(data.get(position + 4));
            } else {
                dismiss("");
            }
        }

        // Only the first call is ignored; every later selection closes the dialog.
        isExtraSpinnerShown = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Needed to implement AdapterView's Listener
    }

    /**
     * Wires up the buttons to data returned from the dataset
     * depending on which type of data is requested.
     *
     * If the data wasn't set, but the dialog is called
     * anyway, the dialog is dismissed
     */
    private void populateFields() {
        // With no codes, hold returns a blank and other types close without a result, telling the
        // driver that no codes exist, as the workflow does. Notes carry on, since the Custom option
        // still applies.
        if (data == null || data.isEmpty()) {
            if (codeType.equals("codeSelectionHold")) {
                dismiss("");
                return;
            } else if (!codeType.equals("codeSelectionNote")) {
                new AlertDialogFragment.AlertBuilder(requireActivity().getSupportFragmentManager())
                        .setTitle(getString(R.string.titleMissingCodes))
                        .setMessage(getString(R.string.noDATACodesExist, getString(codeType.equals("codeSelectionSkip") ? R.string.skip : R.string.complete)))
                        .setPositiveButton(getString(R.string.OK), null)
                        .build()
                        .show();
                dismiss();
                return;
            }
        }

        //show the custom button
        if (codeType.equals("codeSelectionNote")) {
            // Notes always offer Custom. Cancel becomes Clear when a note was chosen before.
            setOption(customCodeButton, getString(R.string.btnCustomCode), View.VISIBLE);
            if(previousSelection != null) {
                setOption(cancelButton, getString(R.string.btnClear), View.VISIBLE);
                // The previous selection counts as a custom note unless it matches the key of a
                // note code.
                isPreviousSelectionCustomNote = true;
                for(KeyedData d : data) {
                    if(d.getKey().equals(previousSelection)) {
                        isPreviousSelectionCustomNote = false;
                        break;
                    }
                }

                if(isPreviousSelectionCustomNote) {
                    customCodeButton.setActivated(true);
                }
            }
        }

        switch (data.size()) {
            case 0:
                return;
            // A single non-note code is returned at once without showing any buttons. Notes still
            // show it, because Custom remains a choice.
            case 1: //only 1 item, show confirmation dialog (done in onCreateView())
                if (codeType.equals("codeSelectionNote")) {
                    setOption(code1Button, data.get(0), View.VISIBLE);
                } else {
                    dismiss(data.get(0));
                    return;
                }
                break;
            case 2: //only 2 items, set the buttons
                setOption(code1Button, data.get(0), View.VISIBLE);
                setOption(code2Button, data.get(1), View.VISIBLE);
                break;
            case 3:
                setOption(code1Button, data.get(0), View.VISIBLE);
                setOption(code2Button, data.get(1), View.VISIBLE);
                setOption(code3Button, data.get(2), View.VISIBLE);
                break;
            case 4:
                setOption(code1Button, data.get(0), View.VISIBLE);
                setOption(code2Button, data.get(1), View.VISIBLE);
                setOption(code3Button, data.get(2), View.VISIBLE);
                setOption(code4Button, data.get(3), View.VISIBLE);
                break;
            case 5:
                setOption(code1Button, data.get(0), View.VISIBLE);
                setOption(code2Button, data.get(1), View.VISIBLE);
                setOption(code3Button, data.get(2), View.VISIBLE);
                setOption(code4Button, data.get(3), View.VISIBLE);
                setOption(code5Button, data.get(4), View.VISIBLE);
                break;
            case 6:
                setOption(code1Button, data.get(0), View.VISIBLE);
                setOption(code2Button, data.get(1), View.VISIBLE);
                setOption(code3Button, data.get(2), View.VISIBLE);
                setOption(code4Button, data.get(3), View.VISIBLE);
                setOption(code5Button, data.get(4), View.VISIBLE);
                setOption(code6Button, data.get(5), View.VISIBLE);
                break;
            // Seven or more codes: buttons 1–5 take indexes 0–4, and the rest go in the spinner.
            // code6Button stays hidden. Example: 9 codes give a spinner of the header plus 4
            // codes.
            default: //more than 6 items, show the spinner for the extra items
                setOption(code1Button, data.get(0), View.VISIBLE);
                setOption(code2Button, data.get(1), View.VISIBLE);
                setOption(code3Button, data.get(2), View.VISIBLE);
                setOption(code4Button, data.get(3), View.VISIBLE);
                setOption(code5Button, data.get(4), View.VISIBLE);

                //add the other items to the list
                ArrayList<String> extra = new ArrayList<>();
                extra.add(getString(R.string.moreChoices));
                int previousSelectionSpinnerPosition = -1;
                for (int i = 5; i < data.size(); i++) {
                    extra.add(data.get(i).getData());
                    if (data.get(i).getKey().equals(previousSelection)) {
                        // Spinner position is the data index minus 4, because of the header.
                        // Example: index 5 is position 1.
                        previousSelectionSpinnerPosition = i - 4;
                    }
                }
                if (previousSelectionSpinnerPosition >= 0) {
                    //we found the thing the user previously selected;
                    //select it so it comes back up highlighted
                    setSpinnerData(extra, previousSelectionSpinnerPosition);
                } else {
                    setSpinnerData(extra, -1);
                }

                extraCodesSpinner.setVisibility(View.VISIBLE);
        }
    }

    //Sets the text on the button and shows the button
    private void setOption(Button b, KeyedData d, int visibility) {
        // Activated marks the code chosen last time.
        if (d.getKey().equals(previousSelection)) {
            b.setActivated(true);
        }
        b.setText(d.getData());
        b.setVisibility(visibility);
    }

    private void setOption(Button b, String text, int visibility) {
        b.setText(text);
        b.setVisibility(visibility);
    }

    /**
     * Looks up the data that was requested and
     * sets the title for it
     * @param datatype The type of data requested
     */
    private void setDataType(String datatype) {
        this.codeType = datatype;
        ContentResolver c = requireActivity().getContentResolver();
        switch (datatype) {
            case "codeSelectionSkip":
                title = getString(R.string.titleChooseSkipCode);
                // Skip and completion codes depend on the session's vehicle type.
                data = dbHelper.getSkipCodes(c, dbHelper.getSession(requireContext()).getVehicleType());
                break;
            case "codeSelectionComplete":
            // Pause uses the completion codes.
            case "codeSelectionPause":
                title = getString(R.string.titleChooseServiceCode);
                data = dbHelper.getCompletionCodes(c, dbHelper.getSession(requireContext()).getVehicleType());
                break;
            case "codeSelectionNote":
                title = getString(R.string.titleAddNote);
                data = dbHelper.getNoteCodes(c);
                break;
            case "codeSelectionHold":
                title = getString(R.string.titleChooseHoldCode);
                data = dbHelper.getHoldCodes(c, dbHelper.getSession(requireContext()).getVehicleType());
                break;
        }
    }

    //TODO change this method into being called setDropdownData, since I do the adapter to string data conversion earlier on than I intend to.
    private void setSpinnerData(ArrayList<String> values, int selectionNum) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner_centered, values);

        //if the spinner has any data to show
        if (!data.isEmpty()) {
            extraCodesSpinner.setAdapter(spinnerAdapter);

            //indicate the previously selected code
            if (selectionNum != -1)
                extraCodesSpinner.setActivated(true);

            extraCodesSpinner.setSelection(selectionNum);
        } else {
            //adds a string that says there aren't any records in the spinner
            values.add(getString(R.string.no_data_loaded));
            spinnerAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner_centered, values);
        }

        //sets the post-expanded selections to be centered
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_centered);
    }

    /**
     * Simplifies the dismiss method by returning the one KeyedData object instead.
     * @param streetCode KeyedData object
     */
    private void dismiss(KeyedData streetCode) {
        // The listener reads these keys from the "dialogCodeSelection" result.
        Bundle bundle = new Bundle();
        bundle.putString("codeSelectionType", this.codeType);
        bundle.putString("codeSelectionReturnCode", streetCode.getKey());
        bundle.putString("codeSelectionReturnDescription", streetCode.getData());
        listener.onDialogResult("dialogCodeSelection", bundle);

        // With a gateway, the dialog stays open and disabled until a gateway broadcast arrives.
        // Otherwise it closes at once.
        if(isUsingGateway) {
            waitForGateway(/*isWaiting*/ true);
        } else {
            dismiss();
        }
    }

    /**
     * Simplifies the dismiss method by returning just the code.
     * @param code Keyed data code
     */
    private void dismiss(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("codeSelectionType", this.codeType);
        bundle.putString("codeSelectionReturnCode", code);
        listener.onDialogResult("dialogCodeSelection", bundle);
        // This variant always closes, even when a gateway is used.
        dismiss();
    }

    /** 
     * Dismisses this dialog on a service exception and stops waiting
     * when the gateway aborts or disconnects.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() == null) return;
            if("com.belretix.mobile.GATEWAY_CONFIRM_SERVICE_EXCEPTION".equals(intent.getAction())) {
                // A service exception closes the dialog without a further result.
                dismiss(); 
            } else if ("com.belretix.mobile.GATEWAY_ABORTED".equals(intent.getAction())) {
                waitForGateway(false);
            } else if ("com.belretix.mobile.GATEWAY_DISCONNECTED".equals(intent.getAction())) {
                waitForGateway(false);
                // After a disconnect, later selections close immediately instead of waiting.
                isUsingGateway = false;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated.
        requireContext().unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    /**
     * Disables the buttons and shows the progress indicator while waiting
     * for the gateway, or enables them again when no longer waiting.
     * 
     * @param isWaitingResponse true to disable the buttons and show progress,
     *                          false to enable them and hide progress
     */
    private void waitForGateway(boolean isWaitingResponse) {
        boolean enable = !isWaitingResponse;
        
        // Null-checked because the confirm layout leaves these fields unset, and customCodeButton
        // is only set for notes.
        enableIfPossible(code1Button, enable);
        enableIfPossible(code2Button, enable);
        enableIfPossible(code3Button, enable);
        enableIfPossible(code4Button, enable);
        enableIfPossible(code5Button, enable);
        enableIfPossible(code6Button, enable);
        enableIfPossible(customCodeButton, enable);
        enableIfPossible(cancelButton, enable);
        
        // While waiting, back and outside touch cannot cancel.
        setCancellableOnTouchOutside(enable);
        if(isWaitingResponse) {
            if(cancelButton != null) cancelButton.setText("");
            if(loadingProgressBar != null) loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            if(cancelButton != null) cancelButton.setText(getString(R.string.btnCancel));
            if(loadingProgressBar != null) loadingProgressBar.setVisibility(View.GONE);
        }
    }

    private void enableIfPossible(View view, boolean enableView) {
        if(view != null) {
            view.setEnabled(enableView);
        }
    }
}
