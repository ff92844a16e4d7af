package com.belretix.mobile.features.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belretix.mobile.R;

/**
 * Base for the app's dialogs: each subclass inflates and wires its own view, and results go to a
 * DialogListener set by the caller or taken from the host context.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected DialogListener listener;
    private boolean isListenerManuallySet;

    /**
     * Sets the title of the dialog
     *
     * @param title id of the title to be set
     */
    protected void setTitle(int title) {
        setTitle(getString(title));
    }

    /**
     * Sets the title of the dialog
     *
     * @param title the title to be set
     */
    @SuppressWarnings("SameParameterValue")
    public void setTitle(String title) {
        // requireDialog() throws IllegalStateException until the dialog exists, so call this from
        // onViewCreated or later.
        requireDialog().setTitle(title);
    }

    /**
     * Sets the dialog amenable to closing when touched outside
     *
     * @param isCancellable determines if the dialog will be dismissed when touched outside
     */
    public void setCancellableOnTouchOutside(boolean isCancellable) {
        //set the touch via outside method
        requireDialog().setCanceledOnTouchOutside(isCancellable);

        //set cancelable the other way so the back button works
        setCancelable(isCancellable);

        //notify the listener if dialog is cancelled
        if (isCancellable) {
            // A cancel by back or outside touch reports "dialogCancelled" before closing. The
            // cancel listener is only installed here, and passing false later does not remove it.
            requireDialog().setOnCancelListener(dialog -> dismiss(true));
        }
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.listener = dialogListener;
        // The flag stops onAttach from replacing this listener with the host context.
        this.isListenerManuallySet = true;
    }

    @SuppressWarnings("SameParameterValue")
    public void dismiss(boolean dialogIsCancelled) {
        if (dialogIsCancelled) {
            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("dialogCancelled", true);
            // A listener must be set, or the host must implement DialogListener, before a cancel
            // is reported.
            listener.onDialogResult("dialogCancelled", resultBundle);
        }

        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!isListenerManuallySet) {
            try {
                // A host that does not implement DialogListener leaves the listener unchanged,
                // which is null when none was set.
                listener = (DialogListener) context;
            } catch (ClassCastException ignored) {}
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The manual flag stays set, so a later attach does not fall back to the host context.
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog;
    }

    @NonNull
    @Override
    public abstract View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public abstract void onViewCreated(View view, Bundle savedInstanceState);

    public interface DialogListener {
        void onDialogResult(String dialogCode, Bundle bundle);

        /**
         * Implementations of the two-argument form must accept a null bundle.
         */
        default void onDialogResult(String dialogCode) {
            onDialogResult(dialogCode, null);
        }
    }
}
