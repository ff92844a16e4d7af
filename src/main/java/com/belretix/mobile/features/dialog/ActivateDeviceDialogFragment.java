/*
 * Asks for a customer key and activates the device with it through the network client. The field
 * is prefilled from the stored customerKey preference. On Activate, a non-empty key is saved
 * upper-cased, a progress dialog appears and the request is sent. The network callback closes the
 * progress dialog and shows an alert with the outcome. Only on success does the dialog listener
 * get the dialogActivateDevice result and the alert's OK also close this dialog, so a rejected key
 * can be corrected and tried again.
 */
package com.belretix.mobile.features.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.widget.MobilePakToast;

public class ActivateDeviceDialogFragment extends BaseDialogFragment implements View.OnClickListener{
  /**
   * Created on each Activate and shared with showMessage, which closes it once a result or error
   * arrives.
   */
  private ProgressDialog progress;
  private NetworkClient client;
  private final MobilePakDb dbHelper = MobilePakDb.getInstance();
  private EditText customerKeyEdit;

  public static ActivateDeviceDialogFragment newInstance() {
    return new ActivateDeviceDialogFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_activate_device, container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    setTitle(getString(R.string.titleActivateDevice));

    // Obtained with the application context rather than the activity itself.
    client = NetworkClient.getInstance(requireActivity().getApplicationContext());

    customerKeyEdit = view.findViewById(R.id.edit_customer_key);
    view.findViewById(R.id.button_activate).setOnClickListener(this);
    view.findViewById(R.id.button_cancel).setOnClickListener(this);

    populateFields();
  }

  private void populateFields(){
    // Defaults to an empty field when no key has been stored.
    String customerKey = dbHelper.getPreference(requireContext().getContentResolver(),
            "customerKey","");
    customerKeyEdit.setText(customerKey);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    if ( id == R.id.button_activate) {
        // The keyboard is hidden before the progress dialog appears; nothing happens if no view in
        // the dialog has focus.
        hideKeyboard();

        String customerKey = customerKeyEdit.getText().toString();

      if(isValid(customerKey)){
        // Stored upper-cased before the request is sent, so the next opening prefills it whatever
        // the outcome.
        dbHelper.setPreference(requireContext().getContentResolver(), "customerKey", customerKey.toUpperCase());

        progress = new ProgressDialog(getContext(), R.style.Theme_ProgressDialog);
        progress.setMessage(getString(R.string.activatingDevice));
        progress.setIndeterminate(true);
        // Touches outside the progress dialog don't close it while the request runs.
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        activateDevice();
      }else
        MobilePakToast.makeText(requireContext(), getString(R.string.customerKeyRequired), Toast.LENGTH_LONG).show();

    } else if (id == R.id.button_cancel) {
      dismiss();
    }
  }

  private boolean isValid(String customerKey){
    // Rejects only null or empty text; any other content goes on to the request.
    boolean isValid = customerKey != null && customerKey.length() != 0;
    return isValid;
  }

  private void activateDevice(){
      // Sends the field's text trimmed of surrounding whitespace.
      String customerKey = customerKeyEdit.getText().toString().trim();
    client.activateDevice(customerKey, new NetworkObserver() {
      @Override
      public void onSuccess(NetworkResponse response) {
        // Only OK counts as success; INVALID_CUSTOMER_KEY and every other code leave this dialog
        // open after the alert.
        switch (response.getResponseCode()){
          case OK:
            // Cool, we have activated our device
            listener.onDialogResult("dialogActivateDevice");
            // The listener is notified before the success alert appears; that alert's OK also
            // closes this dialog.
            showMessage(requireContext().getString(R.string.deviceActivated),true);
            break;
          case INVALID_CUSTOMER_KEY:
            showMessage(requireContext().getString(R.string.custKeyNotFound),false);
            break;
          default:
            showMessage("Unknown failure.  Contact Soft-Pak support.",false);
            break;
        }

      }

      @Override
      public void onError(Throwable ex) {
        // An exception without a message falls back to a fixed text; otherwise its message is
        // shown followed by "Error".
        if(ex.getMessage() == null){
          showMessage("Unknown error", false);
        } else {
          showMessage(ex.getMessage() + " Error",false);
        }
      }
    });
  }



  private void showMessage(String message,boolean isSuccess){
    // Guarded because the progress dialog only exists after an Activate and may already be closed.
    if(progress != null && progress.isShowing())
      progress.dismiss();

    // Shown through the child fragment manager, so the alert is owned by this dialog fragment.
    new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
            .setTitle(getString(R.string.titleActivateDevice))
            .setMessage(message)
            .setPositiveButton(requireContext().getString(R.string.OK), (dialog) ->{
              dialog.dismiss();

              // Only a success closes this dialog; after a failure the key field stays available
              // for another try.
              if(isSuccess)
                dismiss();

            })
            .build()
            .show();
  }

  private void hideKeyboard(){
    // Focus is read from this dialog's window; with no focused view there is nothing to hide.
    View view = requireDialog().getCurrentFocus();
    if(view != null){
      InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
}
