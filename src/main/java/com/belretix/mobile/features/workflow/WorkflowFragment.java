package com.belretix.mobile.features.workflow;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.databinding.FragmentWorkflowBinding;
import com.belretix.values.XREF;

/**
 * A fragment representing the workflow action buttons (such as progress state,
 * adding a note, skipping, etc.)
 */
public class WorkflowFragment extends Fragment implements View.OnClickListener {
    /**
     * No arguments are passed. The listener must be set separately with setWorkflowListener.
     */
    public static WorkflowFragment newInstance() {
        return new WorkflowFragment();
    }

    private WorkflowViewModel viewModel;
    //listener for handling necessary method calls from button clicks
    private OnWorkflowInteractionListener listener;
    //for accessing MobilePak data
    protected MobilePakDb dbHelper = MobilePakDb.getInstance();


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so it survives configuration changes with it.
        viewModel = new ViewModelProvider(this).get(WorkflowViewModel.class);

        FragmentWorkflowBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_workflow, container, false);
        binding.setViewmodel(viewModel);
        // Using the view lifecycle stops binding updates once the view is destroyed, even though
        // the fragment lives on.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        //apply the listener to all of the workflow step buttons
        binding.buttonAddNote.setOnClickListener(this);
        binding.buttonAddService.setOnClickListener(this);
        binding.buttonProgress.setOnClickListener(this);
        binding.buttonHold.setOnClickListener(this);
        binding.buttonSkip.setOnClickListener(this);

        //progress tint initially to the default button color
        viewModel.progressTint.set(getResources().getColor(R.color.button));

        //skip tint initially to the default button color
        viewModel.skipTint.set(getResources().getColor(R.color.button));


        //keep the window from resizing or panning when the keyboard is displayed
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        return binding.getRoot();
    }

    //listener needs assigned by the parent activity
    public void setWorkflowListener(OnWorkflowInteractionListener listener) {
        // Must be set before any click. onClick calls the listener without a null check, and
        // onDetach clears it.
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        //send workflow notifications to parent activity
        int id = view.getId();

        // Clicks on views other than these five buttons are ignored.
        if (id == R.id.button_add_note) {
            listener.onAddNoteClicked();
        } else if (id == R.id.button_add_service) {
            listener.onAddServiceClicked();
        } else if (id == R.id.button_progress) {
            listener.onProgressClicked();
        } else if (id == R.id.button_hold) {
            listener.onHoldClicked();
        } else if (id == R.id.button_skip) {
            listener.onSkipClicked();
        }
    }

    //update the workflow action buttons
    public void update(XREF selectedXref) {
        //update UI components and their text per the selected route stop
        RouteStop routeStop = dbHelper.getRouteStop(requireContext().getContentResolver(), selectedXref);
        // For an unknown stop, the buttons keep whatever state they last had.
        if (routeStop == null) {
            return;
        }

        // Reads the same default preferences that Workflow reads for the start, arrive and depart
        // steps.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        //disable 'Add Service' if it is turned off
        boolean serviceEnabled = preferences.getBoolean("allow_add_service", getResources().getBoolean(R.bool.defaultvalue_allow_add_service));
        //disable 'Progress to Complete' if stop is locked
        boolean allowLockedComplete = preferences.getBoolean("allow_locked_completion", getResources().getBoolean(R.bool.defaultvalue_allow_locked_completion));

        //Stop Progress actions are dependent on whether the stop is being handled in more than one-stage
        boolean startEnabled = preferences.getBoolean("use_start_button", getResources().getBoolean(R.bool.defaultvalue_use_start_button));
        boolean arriveEnabled = preferences.getBoolean("use_arrive_button", getResources().getBoolean(R.bool.defaultvalue_use_arrive_button));
        boolean departEnabled = preferences.getBoolean("use_depart_button", getResources().getBoolean(R.bool.defaultvalue_use_depart_button));

        //locked stops should be unable to progress to completion
        boolean stopLocked = routeStop.getActionCode().equals("L");
        //use this for Add/Change Note
        String serviceNote = routeStop.getServiceNote();


        //update text and enabled boolean for ALL action buttons
        //---------------

        //is adding a service allowed
        viewModel.serviceEnabled.set(serviceEnabled);
        //is completing the stop allowed
        viewModel.progressEnabled.set(!stopLocked || allowLockedComplete);
        //if services are already assigned, then button becomes 'View Service'
        int serviceCount = dbHelper.getServiceCount(requireContext().getContentResolver(), routeStop.getXREF());
        // Once any service exists, the button offers to view services instead of adding one.
        if (serviceCount > 0) {
            viewModel.service.set(getString(R.string.btnViewServices));
        }
        else {
            viewModel.service.set(getString(R.string.btnAddService));
        }

        //Skip workflow button handling
        //-----------------------------

        //the text of this button should be the same in all respects, no conditional changes
        viewModel.skip.set(getString(R.string.skip));
        // Once a stop is shown, this replaces the default tint set in onCreateView.
        viewModel.skipTint.set(getResources().getColor(R.color.skip_button));


        //Add/Change Note Button handling (Note stored @ ServiceNote of Route Stops)
        //---------------------------------------------------------------------------------

        if (!TextUtils.isEmpty(serviceNote)) {
            // A null or empty note counts as no note.
            viewModel.note.set(getString(R.string.btnChangeNote));
        }
        else {
            viewModel.note.set(getString(R.string.btnAddNote));
        }


        //Pause/Hold Button Handling (Hold by default, Pause/Unpause or Held depending on the stop status)
        //---------------------------------------------------------------------------------------

        viewModel.holdEnabled.set(true);
        // Defaults are set first, so statuses with no case below show an enabled Hold.
        viewModel.hold.set(getString(R.string.btnHold));

        //update status text to reflect Pause or Hold
        switch (routeStop.getStatus()) {
            // Status -1 with a work order of 0 cannot be paused. Any other work order offers
            // Pause.
            case -1:
                //stops without a work order can not be paused
                if (routeStop.getXREF().getWorkOrder() == 0) {
                    viewModel.holdEnabled.set(false);
                }
                else {
                    viewModel.hold.set(getString(R.string.pause));
                }
                break;
            case 0:
                viewModel.holdEnabled.set(true);
                viewModel.hold.set(getString(R.string.btnHold));
                break;
            // Hold stays disabled while held, so the held status cannot be changed here.
            case 1:
                //held
                viewModel.holdEnabled.set(false); //not able to change hold status when already held
                viewModel.hold.set(getString(R.string.held));
                break;
            // holdEnabled stays true from the default above.
            case 4:
                //Unpause
                viewModel.hold.set(getString(R.string.unpause));
                break;
        }


        //Progress Button Text Handling (Start, Arrive, Depart, Complete Stop)
        //Enable buttons based upon whether current stop record has been modified for these fields
        //---------------------------------------------
        if (startEnabled && routeStop.getStart() == 0) {
            // This must follow the same order as Workflow.updateProgressStage, so the label
            // matches the stage next() will run.
            viewModel.progress.set("Start");
            viewModel.progressTint.set(getResources().getColor(R.color.start_button));
        }
        else if (arriveEnabled && routeStop.getArrival() == 0) {
            viewModel.progress.set("Arrive");
            viewModel.progressTint.set(getResources().getColor(R.color.arrive_button));
        }
        else if (departEnabled && routeStop.getDepart() == 0) {
            viewModel.progress.set("Depart");
            viewModel.progressTint.set(getResources().getColor(R.color.depart_button));
        }
        else {
            viewModel.progress.set("Complete Stop");
            viewModel.progressTint.set(getResources().getColor(R.color.complete_button));
        }

    }


    public interface OnWorkflowInteractionListener {
        void onProgressClicked();
        void onHoldClicked();
        void onSkipClicked();
        void onAddNoteClicked();
        void onAddServiceClicked();
    }
    
    /**
     * Returned by OnWorkflowProcessedListener.onSkipProcessed to tell the caller how to refresh.
     */
    public enum RefreshType {
        NONE, UPDATE_ONLY, UPDATE_SELECT_NEXT;
    }
}
