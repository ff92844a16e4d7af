/*
 * Lets the user pick one charge code and a quantity, then reports both to the dialog listener as a
 * dialogAddServices result. Codes are read from the database when the view is created. Up to four
 * appear as mutually exclusive toggles; with five or more, the first three are toggles and the
 * rest sit in a spinner behind a placeholder entry. The shared selectedIndex ties the two controls
 * together: -2 means nothing is chosen, 0 to 3 a toggle, and -1 the spinner's current item.
 * Quantity starts at zero and changes through the plus and minus buttons or a number picker whose
 * result returns through onDialogResult.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.widget.MobilePakToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AddServiceDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, BaseDialogFragment.DialogListener {
  private final MobilePakDb dbHelper = MobilePakDb.getInstance();
  private ToggleButton code1Toggle;
  private ToggleButton code2Toggle;
  private ToggleButton code3Toggle;
  private ToggleButton code4Toggle;
  private Spinner extraCodesSpinner;
  /**
   * Charge codes in database order; both a toggle index and a spinner position plus two index into
   * this list.
   */
  private ArrayList<KeyedData> data;

  private Button quantityButton;
  /**
   * Quantity to report; plus and minus step it by one, and minus never takes it below zero.
   */
  private BigDecimal quantity = new BigDecimal(0.0);
  /**
   * -2 nothing chosen, -1 a spinner item chosen, 0 to 3 the checked toggle; Add refuses to proceed
   * at -2.
   */
  private int selectedIndex = -2;

  public static AddServiceDialogFragment newInstance() {
    return new AddServiceDialogFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_add_services, container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    setTitle(getString(R.string.titleAddService));

    DecimalFormat df = new DecimalFormat("#.##");
    data = dbHelper.getChargeCodes(requireContext().getContentResolver());

    quantityButton = view.findViewById(R.id.button_quantity);
    code1Toggle = view.findViewById(R.id.toggle_code1);
    code2Toggle = view.findViewById(R.id.toggle_code2);
    code3Toggle = view.findViewById(R.id.toggle_code3);
    code4Toggle = view.findViewById(R.id.toggle_code4);

    // Each toggle passes its position so toggle() can uncheck the others, making the four act like
    // radio buttons.
    code1Toggle.setOnClickListener(v -> toggle(0));
    code2Toggle.setOnClickListener(v -> toggle(1));
    code3Toggle.setOnClickListener(v -> toggle(2));
    code4Toggle.setOnClickListener(v -> toggle(3));

    view.findViewById(R.id.button_cancel).setOnClickListener(this);
    view.findViewById(R.id.button_add).setOnClickListener(this);
    view.findViewById(R.id.button_plus).setOnClickListener(this);
    view.findViewById(R.id.button_minus).setOnClickListener(this);
    view.findViewById(R.id.button_quantity).setOnClickListener(this);

    extraCodesSpinner = view.findViewById(R.id.spinner_extra_codes);
    extraCodesSpinner.setOnItemSelectedListener(this);

    // With no charge codes, a message asks for charge data and the dialog stays open with nothing
    // to choose.
    if(data.size() > 0)
      populateFields();
    else
      MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired), getString(R.string.charge)), Toast.LENGTH_LONG).show();
  }

  private void populateFields() {
    if (data == null || data.size() == 0)
      dismiss();

    // The code count decides how many toggles are visible; unused toggles are hidden and their
    // text cleared.
    switch (data.size()) {
      case 4:
        setOption(code1Toggle, data.get(0).getData(), View.VISIBLE);
        setOption(code2Toggle, data.get(1).getData(), View.VISIBLE);
        setOption(code3Toggle, data.get(2).getData(), View.VISIBLE);
        setOption(code4Toggle, data.get(3).getData(), View.VISIBLE);
        break;
      case 3:
        setOption(code1Toggle, data.get(0).getData(), View.VISIBLE);
        setOption(code2Toggle, data.get(1).getData(), View.VISIBLE);
        setOption(code3Toggle, data.get(2).getData(), View.VISIBLE);
        setOption(code4Toggle, "", View.GONE);
        break;
      case 2:
        setOption(code1Toggle, data.get(0).getData(), View.VISIBLE);
        setOption(code2Toggle, data.get(1).getData(), View.VISIBLE);
        setOption(code3Toggle, "", View.GONE);
        setOption(code4Toggle, "", View.GONE);
        break;
      case 1:
        setOption(code1Toggle, data.get(0).getData(), View.VISIBLE);
        setOption(code2Toggle, "", View.GONE);
        setOption(code3Toggle, "", View.GONE);
        setOption(code4Toggle, "", View.GONE);
        break;
      // Reached with five or more codes. With six, for example, codes 0 to 2 fill the toggles, the
      // fourth toggle is hidden, and the spinner lists the placeholder followed by codes 3, 4 and
      // 5 at positions 1 to 3.
      default:
        setOption(code1Toggle, data.get(0).getData(), View.VISIBLE);
        setOption(code2Toggle, data.get(1).getData(), View.VISIBLE);
        setOption(code3Toggle, data.get(2).getData(), View.VISIBLE);
        setOption(code4Toggle, "", View.GONE);

        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.moreChoices));
        for (int i = 3; i < data.size(); i++) {
          list.add(data.get(i).getData());
        }

        setSpinnerData(list);
        extraCodesSpinner.setVisibility(View.VISIBLE);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    if (id == R.id.button_cancel) {
      dismiss();
    } else if (id == R.id.button_plus) {
      // BigDecimal addition keeps a scale of one, so after the first press from zero the button
      // reads 1.0.
      quantity = quantity.add(BigDecimal.valueOf(1.0));
      quantityButton.setText(String.valueOf(quantity));
    } else if (id == R.id.button_minus) {
      // Keeps quantity at zero or above; a value below one is left as it is.
      if (quantity.doubleValue() >= 1) {
        quantity = quantity.subtract(BigDecimal.valueOf(1.0));
        quantityButton.setText(String.valueOf(quantity));
      }
    } else if (id == R.id.button_add) {
      // Copied so a spinner choice can be mapped to a list index without overwriting the shared
      // selection.
      int selected = selectedIndex;
      if (selected == -2) {
        Toast.makeText(requireContext(), "You must select a Service!", Toast.LENGTH_SHORT).show();
        return;
      }

      // Spinner position 1 maps to the fourth charge code
      if (selected == -1)
        selected = extraCodesSpinner.getSelectedItemPosition() + 2;

      Bundle extras = new Bundle();
      // The chosen code's key, not its display text, is sent along with the quantity as a double.
      extras.putString("serviceCode", data.get(selected).getKey());
      extras.putDouble("serviceQuantity", quantity.doubleValue());

      // The caller receives the result under dialogAddServices before this dialog closes.
      listener.onDialogResult("dialogAddServices", extras);
      dismiss();
    } else if (id == R.id.button_quantity) {
      // The tag lookup stops a second picker opening on repeated taps while one is showing; the
      // picker starts at the current quantity, with a range from 0 to the app's default maximum.
      if (requireActivity().getSupportFragmentManager().findFragmentByTag("dialogNumberPicker") == null) {
        NumberPickerDialogFragment fragment = NumberPickerDialogFragment.newInstance(getString(R.string.enterQuantity),
                quantity.doubleValue(), 0.0, Constants.NUMBER_PICKER_MAXIMUM_DEFAULT, true);
        fragment.setDialogListener(this);
        fragment.show(requireActivity().getSupportFragmentManager(), "dialogNumberPicker");
      }
    }
  }

  @Override
  public void onDialogResult(String dialogCode, Bundle extras) {
    // Only the number picker uses this fragment as its listener, so the dialog code isn't checked;
    // the picked value replaces the quantity.
    quantity = BigDecimal.valueOf(extras.getDouble("numberPickerValueEntered"));
    quantityButton.setText(String.valueOf(quantity));
  }

  /**
   * Unchecks all four toggles, then checks the one at index; -1 leaves every toggle unchecked for
   * a spinner choice.
   */
  private void toggle(int index) {
    code1Toggle.setChecked(false);
    code2Toggle.setChecked(false);
    code3Toggle.setChecked(false);
    code4Toggle.setChecked(false);

    if (index == 0)
      code1Toggle.setChecked(true);
    else if (index == 1)
      code2Toggle.setChecked(true);
    else if (index == 2)
      code3Toggle.setChecked(true);
    else if (index == 3)
      code4Toggle.setChecked(true);

    // Choosing a toggle returns the spinner to its placeholder, so only one control holds a
    // selection.
    selectedIndex = index;
    if (index != -1)
      extraCodesSpinner.setSelection(0);
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long row_id) {
    // Positions above zero are real codes. Returning to the placeholder clears a spinner selection
    // but keeps a toggle selection, which matters because toggle() itself moves the spinner to
    // position 0.
    if (position > 0) {
      toggle(-1);
    } else if (selectedIndex == -1) {
      selectedIndex = -2;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {/* Required by the interface */}

  /**
   * Uses the same label for the checked and unchecked states and starts the option unchecked.
   */
  private void setOption(ToggleButton option, String optionData, int visibility) {
    option.setTextOn(optionData);
    option.setTextOff(optionData);
    option.setVisibility(visibility);
    option.setChecked(false);
  }

  private void setSpinnerData(ArrayList<String> dataForSpinner) {
    // An adapter set earlier is cleared and refilled so repeated calls don't stack entries;
    // otherwise a new adapter is built from the list.
    ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) extraCodesSpinner.getAdapter();
    if (spinnerAdapter != null)
      spinnerAdapter.clear();

    if (data.size() > 0) {
      if (spinnerAdapter != null)
        for (String string : dataForSpinner)
          spinnerAdapter.add(string);
      else {
        spinnerAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner_dialog, dataForSpinner);
        extraCodesSpinner.setAdapter(spinnerAdapter);
      }
    }
    else {
      // With no charge codes, the list gets a single no-data entry.
      dataForSpinner.add(getString(R.string.no_data_loaded));
      spinnerAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner_dialog, dataForSpinner);
    }

    spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dialog);
  }
}
