package com.belretix.mobile.features.info;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.databinding.FragmentInfoViewBinding;
import com.belretix.mobile.features.core.views.ViewFragment;
import com.belretix.mobile.features.core.views.ViewType;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.NumberPickerDialogFragment;
import com.belretix.mobile.features.dialog.SerialDialogFragment;
import com.belretix.mobile.features.dialog.ViewSerialNumbersDialogFragment;
import com.belretix.mobile.features.serial.WorkOrderService;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.LogDataRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the view that is shown when information about the
 * {@link com.belretix.mobile.data.RouteStop RouteStop} is shown.
 * In mode 0 it is the normal info screen; in mode 1 it also shows
 * the completion information of the route stop.
 */
public class InfoViewFragment extends ViewFragment implements BaseDialogFragment.DialogListener {
    /**
     * The context's database
     */
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    /**
     * The view fragment mode.
     */
    private int mode = 0;
    /**
     * The view model object
     */
    private InfoViewModel viewModel;
    /**
     * The model object that is currently being shown
     */
    private RouteStop route;

    /**
     * Creates a new InfoViewFragment, then sets mode in the bundle as the mode argument.
     * If mode is a zero, then this is the normal info screen, otherwise it is
     * for the history tab.
     *
     * @param mode the fragment mode
     * @return an info view fragment.
     */
    public static InfoViewFragment newInstance(int mode) {
        // The mode is stored in the arguments bundle, so it survives fragment recreation, unlike a
        // field set directly.
        InfoViewFragment fragment = new InfoViewFragment();

        Bundle args = new Bundle();

        args.putInt("mode", mode);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the same view model is returned after a configuration
        // change.
        viewModel = new ViewModelProvider(this).get(InfoViewModel.class);

        FragmentInfoViewBinding infoViewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_info_view, container, false);

        infoViewBinding.setViewmodel(viewModel);
        infoViewBinding.setLifecycleOwner(getViewLifecycleOwner());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        final View v = infoViewBinding.getRoot();

        // Without arguments the fragment falls back to mode 0, the normal info screen.
        if (getArguments() != null) {
            setViewMode(getArguments().getInt("mode"));
        } else {
            setViewMode(0);
        }

        infoViewBinding.inputSequence.setEndIconOnClickListener(this::onSequenceEditClicked);
        infoViewBinding.inputSerial.setEndIconOnClickListener(this::onSerialEditClicked);

        infoViewBinding.editSequence.setOnTouchListener((view, motionEvent) -> {
            // Press duration in ms; for example down at 1000 and up at 1080 gives 80, under 100,
            // so it counts as a tap. Longer presses return false and keep normal text field
            // handling.
            long delay = (motionEvent.getEventTime() - motionEvent.getDownTime());

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The tap only opens the picker with resequencing enabled; onSequenceEditClicked
                // applies the unsequenced-only rule as well.
                if (delay < 100 && prefs.getBoolean("resequence_route_list", false)) {
                    onSequenceEditClicked(view);
                    return true;
                }
            }

            return false;
        });

        infoViewBinding.editSerial.setOnTouchListener((view, motionEvent) -> {
            long delay = (motionEvent.getEventTime() - motionEvent.getDownTime());

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Unlike the sequence field, a short tap on the serial field needs no preference.
                if (delay < 100) {
                    onSerialEditClicked(view);
                    return true;
                }
            }

            return false;
        });

        return v;
    }

    /**
     * Notifies the viewListener that the info view was created.
     *
     * @see Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (viewListener != null) {
            viewListener.onViewCreated(ViewType.INFO);
        }
    }

    /**
     * Writes an info level log entry.
     *
     * @param message message to log.
     */
    private void log(String message) {
        MobilePakTools.log(getContext(), message, "", LogDataRequest.LogLevel.INFO);
    }

    /**
     * Called when any of the other dialogs exit, in which case the only two dialogs
     * that may have called this method are the SerialDialogFragment,
     * and the NumberPickerDialogFragment used for resequencing.
     *
     * @param dialogCode The dialog which has returned.
     * @param data       The dialog data.
     */
    @Override
    public void onDialogResult(String dialogCode, Bundle data) {
        switch (dialogCode) {
            case "dialogSerial":
                // A null value leaves the view model and route untouched, but notifyChange still
                // runs.
                String serialNumber = data.getString("serialValueEntered");

                if (serialNumber != null) {
                    viewModel.serial.set(serialNumber);
                    route.setOutSerial(serialNumber);
                }

                viewModel.notifyChange();

                break;

            case "dialogNumberPicker":
                if (route == null) {
                    return;
                }

                XREF routeId = route.getXREF();

                int oldSequence = route.getSequence();

                // The new sequence from the dialog, -1 when nothing was entered
                int newSequence = (int) data.getDouble("numberPickerValueEntered");

                // The picker returns a double and the cast truncates toward zero, so 12.9 becomes
                // 12; -1 means nothing was entered and ends here without logging.
                if (newSequence == -1) {
                    return;
                }

                // A new sequence was entered.
                if (oldSequence != newSequence) {
                    log(String.format(getString(R.string.log_sequence_changed), routeId.toString(), oldSequence, newSequence));
                    viewModel.sequence.set(newSequence);
                    // The database is changed before the in-memory route. setOldSequence must run
                    // before setSequence, because getSequence still returns the old value at that
                    // point.
                    dbHelper.changeSequence(requireContext().getContentResolver(), routeId, newSequence);
                    route.setOldSequence(route.getSequence());
                    route.setSequence(newSequence);
                } else {
                    log(String.format(getString(R.string.log_sequence_not_changed), routeId.toString()));
                }
        }
    }

    /**
     * Checks whether the given work order number denotes a work order.
     *
     * @param workOrder String
     * @return false if the work order is empty or "0"
     */
    private boolean hasWorkOrder(String workOrder) {
        // TextUtils.isEmpty also accepts null, so null, "" and "0" all mean no work order.
        return !TextUtils.isEmpty(workOrder) && !workOrder.equals("0");
    }

    /**
     * Called when the sequence field or its edit icon is pressed. If resequencing
     * is allowed for the current route stop, a number picker dialog is shown
     * to enter the new sequence.
     */
    private void onSequenceEditClicked(View view) {
        if (route == null) {
            return;
        }

        int currentSequence = route.getSequence();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        boolean resequenceUnsequenced = prefs.getBoolean("resequence_unsequenced_only", false);
        // With unsequenced-only on, only stops with sequence 0 can be resequenced. Keep this rule
        // in step with the sequenceEditShown check in show().
        boolean canResequence = getViewMode() == 0 && prefs.getBoolean("resequence_route_list", false) && (!resequenceUnsequenced || currentSequence == 0);

        if (canResequence) {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

            XREF xref = route.getXREF();

            // An existing dialog with this tag means one is already open; a second is not stacked
            // on top.
            Fragment fragment = fragmentManager.findFragmentByTag("dialogNumberPicker");

            if (fragment == null) {
                log(String.format(getString(R.string.log_resequence_selected), xref));

                NumberPickerDialogFragment resequenceDialog = NumberPickerDialogFragment.newInstance(
                        String.format(getString(R.string.titleResequenceFrom), currentSequence), 0.0, 9999.0, false);

                resequenceDialog.setDialogListener(this);
                resequenceDialog.show(fragmentManager, "dialogNumberPicker");
            }
        }
    }

    /**
     * Called when the serial field or its edit icon is pressed. If the route stop
     * has an editable work order, the serial dialog is shown for editing;
     * otherwise the serial numbers are shown read-only.
     */
    private void onSerialEditClicked(View view) {
        if (route == null) {
            return;
        }

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        XREF xref = route.getXREF();

        WorkOrderService workOrderService = new WorkOrderService(route);

        // The editing dialog needs both a work order and an editable one; otherwise the serials
        // are shown read-only.
        boolean shouldShowEditSerial = route.hasWorkOrder() && workOrderService.isEditable();

        if (shouldShowEditSerial) {

            Fragment fragment = fragmentManager.findFragmentByTag("dialogSerial");

            if (fragment == null) {
                SerialDialogFragment serialDialog;
                serialDialog = SerialDialogFragment.newInstance(xref);

                serialDialog.setDialogListener(this);
                serialDialog.show(fragmentManager, "dialogSerial");
            }
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag("dialogViewSerials");

            if (fragment == null) {
                ViewSerialNumbersDialogFragment
                        .newInstance(xref)
                        .show(fragmentManager, "dialogViewSerials");
            }
        }
    }

    /**
     * If the serial number section of the preferences are turned on,
     * then this method will be called to set the values of the requirement.
     *
     * @param model        RouteStop
     * @param hasWorkOrder boolean
     */
    private void setSerialNumbers(RouteStop model, boolean hasWorkOrder) {
        ArrayList<String> serialNumbers = dbHelper.getSerialNumbers(requireContext().getContentResolver(), model.getXREF());

        // Hidden by default; with no serials and no mode-0 work order, no branch below applies and
        // the field stays hidden.
        viewModel.serialFieldVisibility.set(false);
        viewModel.serialEditShown.set(false);

        // More than one serial wins over a work order, even in mode 0; for example " A1 " and "B2"
        // show as "A1, ..." with the visibility icon.
        if (serialNumbers.size() > 1) {
            viewModel.serial.set(serialNumbers.get(0).trim() + ", ...");
            viewModel.serialEditDrawable.set(getDrawable(R.drawable.ic_visibility));
            viewModel.serialFieldVisibility.set(true);
            viewModel.serialEditShown.set(true);

        } else if (hasWorkOrder && getViewMode() == 0) {
            WorkOrderService workOrderService = new WorkOrderService(model);

            viewModel.serial.set(workOrderService.toString());

            if (workOrderService.isEditable()) {
                viewModel.serialEditDrawable.set(getDrawable(R.drawable.ic_edit));
            } else {
                viewModel.serialEditDrawable.set(getDrawable(R.drawable.ic_visibility));
            }

            viewModel.serialFieldVisibility.set(true);
            viewModel.serialEditShown.set(true);
        } else if (serialNumbers.size() == 1) {
            viewModel.serial.set(serialNumbers.get(0));
            viewModel.serialFieldVisibility.set(true);
        }
    }

    /**
     * Resets the notes field to its empty state.
     */
    private void clearNotes() {
        // A null value makes the coloredText adapter clear the text field.
        viewModel.notesHint.set("No Notes");
        viewModel.notes.set(null);
    }

    /**
     * Builds the bulleted notes text: hot notes and the work order priority in yellow,
     * followed by the regular notes, where notes containing "**" are red.
     */
    private void populateNotes() {
        // If the notes are not loaded, nothing is built and the values from clearNotes stay.
        if (route.isNotesLoaded()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // BulletSpan parcel: gap width, want color, color, bullet radius
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(16);
            parcel.writeInt(1);
            parcel.writeInt(getResources().getColor(R.color.soft_white));
            parcel.writeInt(3);
            // Rewound after writing, because the BulletSpan constructor reads the parcel forward
            // from its current position.
            parcel.setDataPosition(0);

            List<String> hotNotes = route.getHotNotes();

            boolean noteStarted = false;
            boolean prioritySet = false;
            boolean noteSet = false;

            int position = 0;

            for (int i = 0; i < hotNotes.size(); i++) {
                String note = hotNotes.get(i);
                ssb.append(note);
                int start = position;
                int end = position + note.length();
                int tmp = note.length() + 1;
                ssb.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Rewound before every span so that the one parcel supplies the same four values
                // each time.
                parcel.setDataPosition(0);
                BulletSpan span = new BulletSpan(parcel);
                ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // position tracks offsets in ssb and counts one separator per entry, even after
                // the last hot note, whose newline is only appended once another section follows.
                // For example "AB", "CDE" give spans 0 to 2 and 3 to 6.
                position += tmp;

                if (i < hotNotes.size() - 1) {
                    ssb.append("\n");
                }

                noteStarted = true;
            }

            // Reads whatever priority the view model holds, which show() sets, so notes built
            // before show() use the previous stop's priority.
            String priority = viewModel.workOrderPriority.get();
            boolean isSet = priority != null && !priority.isEmpty();

            if (isSet) {
                // The separator is added only when a later section exists, so the text never ends
                // with a newline.
                if (noteStarted) {
                    ssb.append("\n");
                }

                int start = position;
                int end = position + priority.length();
                int tmp = priority.length() + 1;
                ssb.append(priority);
                ssb.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                parcel.setDataPosition(0);
                BulletSpan span = new BulletSpan(parcel);
                ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                position += tmp;

                prioritySet = true;
            }

            if (route.getNotes().size() > 0) {
                if (noteStarted || prioritySet) {
                    ssb.append("\n");
                }

                List<String> notes = route.getNotes();

                for (int i = 0; i < notes.size(); i++) {
                    ssb.append(notes.get(i));
                    int start = position;
                    int end = position + notes.get(i).length();
                    int tmp = notes.get(i).length() + 1;

                    // Notes with "**" are red; the others keep the default color but still get a
                    // bullet.
                    if (notes.get(i).toLowerCase().contains("**")) {
                        ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    parcel.setDataPosition(0);
                    BulletSpan span = new BulletSpan(parcel);
                    ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    position += tmp;

                    if (i < notes.size() - 1) {
                        ssb.append("\n");
                    }

                    noteSet = true;
                }
            }

            // With nothing to show, the hint and notes set by clearNotes remain.
            if (noteStarted || prioritySet || noteSet) {
                viewModel.notesHint.set("Notes");
                viewModel.notes.set(ssb);
            }

            // Recycled only after every span is built; each span has already read its values
            // during construction.
            parcel.recycle();
        }
    }

    /**
     * Reloads the given model object from the database and populates the view
     * model from it. Also, if the viewListener is not null, then the viewListener's
     * onViewShown method will be called when this method is finished.
     *
     * @param model the model object to get the view model from.
     */
    @Override
    public void show(RouteStop model) {
        if (model != null) {
            // The passed stop is replaced by a fresh copy from the database by XREF. If either is
            // null, nothing changes, not even route.
            model = dbHelper.getRouteStop(requireContext().getContentResolver(), model.getXREF());
        }

        if (model == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String workOrder = model.getWorkOrder();

        int sequence = model.getSequence();

        viewModel.workOrder.set(hasWorkOrder(workOrder));

        // Mode 0 shows serials only when the serial_numbers preference is on; mode 1 always shows
        // them.
        if (getViewMode() == 0) {
            boolean showSerialNumbers = prefs.getBoolean("serial_numbers", false);
            boolean unsequencedOnly = prefs.getBoolean("resequence_unsequenced_only", false);
            boolean canResequence = prefs.getBoolean("resequence_route_list", false);

            if (showSerialNumbers) {
                setSerialNumbers(model, hasWorkOrder(workOrder));
            }

            viewModel.sequenceEditShown.set(false);

            if (canResequence && (!unsequencedOnly || sequence == 0)) {
                viewModel.sequenceEditShown.set(true);
            }

        } else {
            setSerialNumbers(model, hasWorkOrder(workOrder));
            viewModel.completionLayoutVisibility.set(true);
            viewModel.sequenceEditShown.set(false);
        }

        String schedule = "";

        // With a work order, the schedule field shows the work order number instead of the
        // schedule.
        if (hasWorkOrder(workOrder)) {
            schedule = model.getWorkOrder();
        } else {
            schedule = model.getSchedule();
        }

        viewModel.quantity.set(model.getQuantity());
        viewModel.schedule.set(schedule);
        viewModel.description.set(model.getDescription());
        // For example company "01" and account "1234" give "01-1234".
        viewModel.account.set(model.getCompany() + "-" + model.getAccount());
        viewModel.sequence.set(model.getSequence());
        viewModel.serviceName.set(model.getServiceName());
        viewModel.workOrderUser1.set(model.getWorkOrderUser1().trim());
        viewModel.workOrderUser2.set(model.getWorkOrderUser2().trim());
        viewModel.workOrderUser1Description.set(model.getWorkOrderUser1Description());
        viewModel.workOrderUser2Description.set(model.getWorkOrderUser2Description());
        viewModel.workOrderPriority.set(model.getWorkOrderPriorityDescription().trim());

        StringBuilder sb = new StringBuilder();

        sb.append(model.getAddress());

        // Empty extra address lines are skipped, so no blank lines appear.
        if (!model.getAddress2().equals("")) {
            sb.append("\n");
            sb.append(model.getAddress2());
        }

        if (!model.getAddress3().equals("")) {
            sb.append("\n");
            sb.append(model.getAddress3());
        }

        viewModel.address.set(sb.toString());

        if (getViewMode() == 1) {
            // The completion value is printed as an ISO timestamp.
            long completionCode = model.getComplete();
            String code = model.getServiceCode();
            String codeDescription = dbHelper.getServiceCodeDescription(requireContext().getContentResolver(), code);
            String completionInfo = String.format(getString(R.string.completion_information),
                    code, codeDescription, PacketBuilder.format_ISO_Timestamp.print(completionCode));

            viewModel.complete.set(completionInfo);

            // Skipped
            if (!dbHelper.isCompletionCode(requireContext().getContentResolver(), code)) {
                viewModel.completeHint.set(getString(R.string.skipped));
            } else {
                // Completed
                viewModel.completeHint.set(getString(R.string.completed));
            }
        }

        viewModel.notifyChange();

        if (viewListener != null) {
            viewListener.onViewShown(ViewType.INFO);
        }

        // route is assigned last, only after a successful reload.
        route = model;
    }

    public void showNotes(RouteStop model) {
        // Unlike show(), the stop is taken as given and not reloaded from the database.
        route = model;
        clearNotes();
        populateNotes();
        viewModel.notifyChange();
    }

    /**
     * Loads a drawable resource.
     *
     * @param id the drawable resource id
     * @return the drawable, or null if the fragment is not attached
     */
    private Drawable getDrawable(int id) {
        // Returns null when detached instead of letting requireContext throw.
        if (getContext() == null) {
            return null;
        }

        return ContextCompat.getDrawable(requireContext(), id);
    }

    /**
     * Shows the current route stop again; the given routes are not used.
     *
     * @param selectedRoutes List of selected routes.
     */
    @Override
    public void refresh(List<RouteStop> selectedRoutes) {
        // Before any stop has been shown, route is null and show() returns without changes.
        show(route);
    }

    /**
     * Does nothing.
     *
     * @see ViewFragment#stop()
     */
    @Override
    public void stop() {
    }

    /**
     * @return The current view mode.
     * @see InfoViewFragment#setViewMode(int)
     */
    private int getViewMode() {
        return mode;
    }

    /**
     * @param mode The new view mode.
     * @see InfoViewFragment#getViewMode()
     */
    private void setViewMode(int mode) {
        this.mode = mode;
    }
}
