/*
 * Holds one checklist row's InspectionItem, its error flag and its read-only setting, and answers
 * the checks isValid and the adapter make about it. It also receives the input dialog's text and
 * stores it as the item's remark.
 */
package com.belretix.mobile.features.inspection;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belretix.mobile.data.InspectionItem;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.InputDialogFragment;

public class InspectionItemView extends RadioGroup implements BaseDialogFragment.DialogListener {

	private InspectionItem inspectionItem;
	private boolean isError;
	private boolean isReadOnly;

	
	public InspectionItemView(Context context) {
		super(context);
	}
	
	public InspectionItemView(Context context, InspectionItem inspectionItem, boolean isReadOnly) {
		super(context);
		this.inspectionItem = inspectionItem;
		this.isReadOnly = isReadOnly;
		
		// The remarks row starts as FALSE, so it counts as answered and getRemarks picks up its
		// text.
		if(inspectionItem.getType().equals("General Remarks")){
			inspectionItem.setResult(InspectionResult.FALSE);
		}
	}

	public InspectionItem getInspectionItem() {
		
		return inspectionItem;
	}

    /**
     * Read-only mode opens the dialog through the other newInstance form with an "OK" button;
     * otherwise the button is "Confirm". No dialog opens while one tagged "dialogInput" is already
     * present, so repeated taps open only one.
     */
    void showInputDialog(FragmentManager fm, String title) {

		InputDialogFragment inputDialog;

		if (isReadOnly) {
			inputDialog = InputDialogFragment.newInstance(title, inspectionItem.getRemark(), false, "OK", inspectionItem.getCharLimit());
		} else {
			inputDialog = InputDialogFragment.newInstance(title, inspectionItem.getRemark(), "Confirm", inspectionItem.getCharLimit());
		}

		inputDialog.setDialogListener(this);

		Fragment prevDialog = fm.findFragmentByTag("dialogInput");

		if (prevDialog == null)
			inputDialog.show(fm, "dialogInput");
	}
	
	/**
	 * Here this means the item has a result, not the view's selection state.
	 */
	@Override
	public boolean isSelected(){

		return inspectionItem.getResult() == InspectionResult.TRUE || inspectionItem.getResult() == InspectionResult.FALSE;
	}
	
	public boolean isCheckedNegative(){
		
		return !inspectionItem.getType().equals("General Remarks") && (inspectionItem.getResult() == InspectionResult.FALSE);
	}
	
	public boolean isRemarkFilled(){
		
		return !inspectionItem.getRemark().isEmpty();
	}

	public boolean isError() {
		return isError;
	}
	
	public void setErrorFlag(boolean isError) {
		this.isError = isError;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	@Override
	public void onDialogResult(String tag, Bundle resultBundle) {

		// Stores the dialog's text as the item's remark.
		if (tag.equals("dialogInput")) {
			String remark = resultBundle.getString("inputText");
			inspectionItem.setRemark(remark);
		}
	}
}
