/*
 * Lets the user split an item among materials, either by editing breakdown rows passed in through
 * the arguments or, when none are passed, by first picking a material from a top spinner. The
 * first material fixes the LEED method, which sets the step for the plus and minus buttons, the
 * title's unit, and the sub-material list used by every row spinner. Each row is a
 * MaterialBreakdown held in the adapter's backing list, and every quantity change also updates the
 * shared running total shown in the title. OK validates the quantity field, the total and each
 * row's material, then returns the rows with a positive quantity and the quantity text through the
 * listener.
 */
package com.belretix.mobile.features.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MaterialBreakdown;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.widget.KeyedDataAdapter;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.Material;

import java.util.ArrayList;

public class MaterialBreakdownDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private MaterialBreakdownArrayAdapter adapter;
    private MobilePakDb dbHelper;
    private ArrayList<MaterialBreakdown> materialBreakdowns;
    private ArrayList<com.belretix.mobile.data.Material> materials;
    private Button addButton;
    private EditText quantityEdit;
    private ListView materialsList;
    private Spinner materialSpinner;
    private String company;
    private Material.LeedMethod leedMethod;
    /**
     * quantityInterval is the step for one plus or minus press (1 for yardage, 5 for percentage)
     * and stays 0 until setMethod runs; total is the running sum of row quantities that the title
     * shows.
     */
    private int quantityInterval, total;

    public MaterialBreakdownDialogFragment() {
        dbHelper = MobilePakDb.getInstance();
        total = 0;
        // The default method lets updateTotal pick a title string before any material has been
        // chosen, since onViewCreated sets the title before setMethod can run.
        leedMethod = Material.LeedMethod.PERCENTAGE;
    }

    /**
     * The three keys are read back in onViewCreated; a non-empty materials list makes the dialog
     * skip the top spinner and show those rows directly.
     */
    public static MaterialBreakdownDialogFragment newInstance(String company, String qty, ArrayList<MaterialBreakdown> materials) {

        MaterialBreakdownDialogFragment f = new MaterialBreakdownDialogFragment();

        Bundle args = new Bundle();
        args.putString("materialBreakdownCompany", company);
        args.putString("materialBreakdownQuantity", qty);
        args.putParcelableArrayList("materialBreakdown", materials);
        f.setArguments(args);

        return f;
    }

    /*
        Override Methods
    */

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.button_add) {

            addMaterial();
        } else if (id == R.id.button_cancel) {

            dismiss();
        } else if (id == R.id.button_ok) {

            if (isValid()) {

                // Rows whose quantity is zero or less are left out of the result, but isValid has
                // already required a material on them.
                ArrayList<MaterialBreakdown> mb = new ArrayList<>();
                for (MaterialBreakdown m : this.materialBreakdowns) {

                    if (m.getQuantity() > 0) {

                        mb.add(m);
                    }
                }

                // The two-argument overload hands the result to the listener before closing; the
                // plain dismiss() above closes without a result.
                dismiss(mb, quantityEdit.getText().toString());
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long row_id) {

        // Only a real pick gets past this check; the SELECTION and NO_DATA placeholders are
        // ignored. After that, the top spinner is hidden for good and the chosen material seeds
        // the first row.
        KeyedData kd = (KeyedData) materialSpinner.getSelectedItem();
        if (!kd.equals(KeyedData.SELECTION) && !kd.equals(KeyedData.NO_DATA)) {

            com.belretix.mobile.data.Material m = dbHelper.getMaterial(requireContext().getContentResolver(), company, kd.getKey());
            // setMethod has to run before the row is added, so the row spinner finds the
            // sub-material list loaded and the title uses the method's unit.
            setMethod(m);
            materialSpinner.setVisibility(View.GONE);
            this.materialsList.setVisibility(View.VISIBLE);
            addMaterial(m);
        }
    }

    /*
        Public Methods
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_material_breakdown, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Resetting the total and calling updateTotal(0) writes the title for the default method
        // before any rows exist.
        total = 0;
        updateTotal(0);
        materialBreakdowns = new ArrayList<>();
        // The adapter is built on the materialBreakdowns list itself, so recountTotal and the OK
        // filter walk the same rows that the adapter adds and removes.
        adapter = new MaterialBreakdownArrayAdapter(requireContext(), R.layout.item_material, materialBreakdowns);
        adapter.setNotifyOnChange(true);
        addButton = view.findViewById(R.id.button_add);
        quantityEdit = view.findViewById(R.id.edit_weight);
        materialSpinner = view.findViewById(R.id.spinner_material);
        materialsList = view.findViewById(R.id.list_materials);
        addButton.setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);

        quantityEdit.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {

                hideKeyboard(v);
            }
        });

        Bundle b = getArguments();
        if (b != null) {

            company = b.getString("materialBreakdownCompany");
            String qty = b.getString("materialBreakdownQuantity");
            if (!TextUtils.isEmpty(qty)) {

                quantityEdit.setText(qty);
            }
            // This local list shadows the field. Its rows are added one by one through
            // addMaterial(MaterialBreakdown), so each row's quantity is added to total.
            ArrayList<MaterialBreakdown> materialBreakdowns = b.getParcelableArrayList("materialBreakdown");

            if (materialBreakdowns != null && materialBreakdowns.size() > 0) {

                this.materialsList.setVisibility(View.VISIBLE);
                // The LEED method comes only from the first row's material, so all restored rows
                // are treated under that one method.
                com.belretix.mobile.data.Material m = dbHelper.getMaterial(requireContext().getContentResolver(), company, materialBreakdowns.get(0).getMaterial());
                setMethod(m);
                for (MaterialBreakdown breakdown : materialBreakdowns) {

                    addMaterial(breakdown);
                }
            } else {

                // With no rows, only the top spinner shows. The add button stays disabled until a
                // pick reaches setMethod, which enables it.
                this.materialsList.setVisibility(View.GONE);
                this.materialSpinner.setVisibility(View.VISIBLE);
                setupSpinner();
                materialSpinner.setOnItemSelectedListener(this);
                addButton.setEnabled(false);
            }
        }

        // The adapter is attached last, after any restored rows are in its list.
        this.materialsList.setAdapter(adapter);
    }

    /*
        OnItemSelectedListener Methods
    */

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /*
        Private Methods
    */

    private void hideKeyboard(View view) {

        InputMethodManager mgr = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void dismiss(ArrayList<MaterialBreakdown> materialBreakdowns, String qty) {

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("materialBreakdown", materialBreakdowns);
        bundle.putString("materialBreakdownQuantity", qty);
        // The listener receives the result under the "dialogMaterialBreakdown" tag, with the same
        // breakdown and quantity keys that newInstance uses.
        this.listener.onDialogResult("dialogMaterialBreakdown", bundle);
        this.dismiss();
    }

    /**
     * updateTotal(0) only refreshes the title. The new row adds whatever quantity a fresh
     * MaterialBreakdown holds, and no material is set yet.
     */
    private void addMaterial() {

        updateTotal(0);
        adapter.add(new MaterialBreakdown());
    }

    private void addMaterial(com.belretix.mobile.data.Material material) {

        updateTotal(0);
        MaterialBreakdown temp = new MaterialBreakdown();
        temp.setMaterial(material.getCode());
        adapter.add(temp);
    }

    /**
     * A restored row's quantity goes into the running total, so total matches the sum of the rows
     * once onViewCreated has added them all.
     */
    private void addMaterial(MaterialBreakdown breakdown) {

        updateTotal(breakdown.getQuantity());
        adapter.add(breakdown);
    }

    private void setupSpinner() {

        ArrayList<KeyedData> materialKD = dbHelper.getBreakdownMaterialsKeyedData(requireContext().getContentResolver(), company);
        KeyedDataAdapter materialAdapter;

        // SELECTION is appended only when real entries exist, so the second check below is true
        // only in that case. With no entries, the list holds NO_DATA alone.
        if (materialKD.size() > 0) {

            materialKD.add(KeyedData.SELECTION);
        }
        if (materialKD.size() > 0) {

            materialAdapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner_dialog, materialKD);
            this.materialSpinner.setAdapter(materialAdapter);
        } else {

            materialKD.add(KeyedData.NO_DATA);
            materialAdapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner_dialog, materialKD);
            this.materialSpinner.setAdapter(materialAdapter);
        }

        materialAdapter.setDropDownViewResource(R.layout.item_spinner_dialog);
        // With at least one real entry plus SELECTION, the spinner is set to the index equal to
        // the adapter's count, the same index the row spinners treat as the placeholder. With
        // NO_DATA alone, the selection is left as it is.
        if (materialKD.size() > 1) {

            materialSpinner.setSelection(materialAdapter.getCount());
        }
    }

    /**
     * The step is 1 for yardage and 5 for percentage; any other method keeps the previous step. It
     * then loads the sub-materials for the method and enables adding rows.
     */
    private void setMethod(com.belretix.mobile.data.Material m) {

        leedMethod = m.getLeedMethod();
        if (leedMethod == Material.LeedMethod.YARDAGE) {

            quantityInterval = 1;
        } else if (leedMethod == Material.LeedMethod.PERCENTAGE) {

            quantityInterval = 5;
        }

        materials = dbHelper.getSubMaterialsByMethod(requireContext().getContentResolver(), company, leedMethod.toString());
        addButton.setEnabled(true);
    }

    /**
     * Adds val to the running total and rewrites the title with the percent or yardage string. For
     * example, total 95 with val 5 gives a title showing 100, and val 0 only refreshes the title.
     */
    private void updateTotal(int val) {

        total += val;
        setTitle(String.format(getString(leedMethod == Material.LeedMethod.PERCENTAGE ? R.string.titleBreakdownPct : R.string.titleBreakdownYdg), total));
    }

    /**
     * Rebuilds the total from the rows that remain instead of applying a delta. It is used after a
     * row is removed.
     */
    private void recountTotal() {

        total = 0;
        for (MaterialBreakdown m : materialBreakdowns) {

            total += m.getQuantity();
        }

        setTitle(String.format(getString(leedMethod == Material.LeedMethod.PERCENTAGE ? R.string.titleBreakdownPct : R.string.titleBreakdownYdg), total));
    }

    /**
     * The checks run in order and the first two stop at the first failure: the quantity field must
     * parse to a nonzero number, then the total must fit the method, then every row must have a
     * material. For example, "abc" shows the invalid-number toast, and "0" shows the required
     * toast.
     */
    private boolean isValid() {

        boolean valid = true;

        String qty = quantityEdit.getText().toString();
        if (TextUtils.isEmpty(qty)) {

            MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired), getString(R.string.quantity)), Toast.LENGTH_SHORT).show();
            return false;
        } else {

            try {

                double dQty = Double.parseDouble(qty);
                // Only an exact zero is rejected here, so text such as "0" or "0.0" fails and any
                // other parseable value passes this step.
                if (dQty == 0) {

                    MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired), getString(R.string.quantity)), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (NumberFormatException e) {

                MobilePakToast.makeText(requireContext(), String.format(getString(R.string.is_an_invalid_number), qty), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (leedMethod == Material.LeedMethod.PERCENTAGE) {

            // Percentage rows must add to exactly 100. A total of 95 or 105 fails with the
            // must-total toast.
            if (total != 100) {

                MobilePakToast.makeText(requireContext(), getString(R.string.mustTotalPercent), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (leedMethod == Material.LeedMethod.YARDAGE) {

            if (total == 0) {

                MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired), getString(R.string.yardageAmount)), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // The loop does not stop at the first empty row: it shows a toast and clears valid for
        // each row that lacks a material.
        for (int i = 0; i < adapter.getCount(); i++) {

            if (TextUtils.isEmpty(adapter.getItem(i).getMaterial())) {

                MobilePakToast.makeText(requireContext(), "You must select a Material for all fields!", Toast.LENGTH_SHORT).show();
                valid = false;
            }
        }

        return valid;
    }

    /*
       Lists and Adapters
    */

    private class MaterialBreakdownArrayAdapter extends ArrayAdapter<MaterialBreakdown> {

        /**
         * The items list becomes the adapter's backing list, so add and remove on the adapter
         * change the fragment's materialBreakdowns.
         */
        MaterialBreakdownArrayAdapter(Context context, int resource, ArrayList<MaterialBreakdown> items) {

            super(context, resource, items);
        }

        /**
         * The cap is checked before the row changes. With total 100 and step 5, the sum would be
         * 105 and the press is ignored. The cap also limits yardage totals to 100.
         */
        private void add(int position) {

            MaterialBreakdown mb = getItem(position);
            if (mb != null) {

                int temp = total + quantityInterval;
                if (temp > 100) {

                    return;
                }
                // The total moves only when the row reports that the change applied, which keeps
                // total in step with the row quantities.
                if (mb.changeAmount(quantityInterval)) {

                    updateTotal(quantityInterval);
                }
            }

            notifyDataSetChanged();
        }

        private void subtract(int position) {

            MaterialBreakdown mb = getItem(position);
            if (mb != null) {

                // The row's changeAmount result decides whether a decrease applies; there is no
                // separate lower bound check here.
                if (mb.changeAmount(-quantityInterval)) {

                    updateTotal(-quantityInterval);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * The dialog always keeps at least one row. The call below passes the row object, so it
         * reaches ArrayAdapter's remove(T) instead of this method.
         */
        private void remove(int position) {

            if (this.getCount() == 1) {

                MobilePakToast.makeText(requireContext(), "You cannot remove the last Material!", Toast.LENGTH_SHORT).show();
                return;
            }
            this.remove(getItem(position));
            recountTotal();
        }

        /**
         * Stores the key of the spinner's current item as the row's material code.
         */
        private void select(int position, Spinner s) {

            MaterialBreakdown mb = getItem(position);
            if (mb != null) {

                mb.setMaterial(((KeyedData) s.getSelectedItem()).getKey());
            }
        }

        /**
         * Returns early when an adapter is already attached, so each inflated row view builds its
         * list only once, from the sub-materials loaded at that time.
         */
        private void setupSpinner(Spinner spinner) {

            if (spinner.getAdapter() != null) {

                return;
            }

            ArrayList<KeyedData> materialKD = new ArrayList<>();
            ArrayAdapter<KeyedData> materialAdapter;

            for (com.belretix.mobile.data.Material m : materials) {

                materialKD.add(new KeyedData(m.getCode(), m.getDescription()));
            }

            // SELECTION goes after the real entries, at the end of the list, where the selection
            // calls below point.
            if (materials.size() > 0) {

                materialKD.add(KeyedData.SELECTION);
            }
            if (materialKD.size() > 0) {

                materialAdapter = new KeyedDataAdapter(getContext(), R.layout.item_spinner_dialog, materialKD);
                spinner.setAdapter(materialAdapter);
            } else {

                materialKD.add(KeyedData.NO_DATA);
                materialAdapter = new KeyedDataAdapter(getContext(), R.layout.item_spinner_dialog, materialKD);
            }

            materialAdapter.setDropDownViewResource(R.layout.item_spinner_dialog);
            spinner.setSelection(spinner.getCount());
            if (materials.size() > 1) {

                spinner.setSelection(materialAdapter.getCount());
            }
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // Only a newly inflated view gets its spinner built; a recycled view keeps the spinner
            // list it already has.
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.item_material, parent, false);
                setupSpinner(convertView.findViewById(R.id.spinner_material));
            }

            final MaterialBreakdown breakdown = getItem(position);
            if (breakdown == null) {

                return convertView;
            }

            // The click handlers are rebound on every call, so a recycled view acts on the row it
            // currently shows.
            convertView.findViewById(R.id.button_minus).setOnClickListener(v -> subtract(position));
            convertView.findViewById(R.id.button_plus).setOnClickListener(v -> add(position));
            convertView.findViewById(R.id.button_remove).setOnClickListener(v -> remove(position));
            final Spinner spinner = convertView.findViewById(R.id.spinner_material);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The index equal to the adapter's count is the placeholder and does not
                    // change the row.
                    if (i == spinner.getAdapter().getCount()) {

                        return;
                    }
                    select(position, spinner);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            ((TextView) (convertView.findViewById(R.id.text_amount))).setText(String.valueOf(breakdown.getQuantity()));
            // A row with a material shows that entry in the spinner; a row without one shows the
            // placeholder index.
            if (!breakdown.getMaterial().equals("")) {
                spinner.setSelection(((KeyedDataAdapter) spinner.getAdapter()).getPositionByKey(breakdown.getMaterial()));
            } else {
                spinner.setSelection(spinner.getCount());
            }

            return convertView;
        }
    }
}
