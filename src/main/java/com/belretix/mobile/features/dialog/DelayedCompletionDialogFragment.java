/*
 * Shows a countdown dialog whose length in seconds comes from the "autocompletePauseTimer"
 * preference (30 by default). The on-screen count updates once a second. When the time runs out,
 * the dialog reports "dialogDelayedCompletion" to its listener and closes itself. The cancel
 * button dismisses it before that happens, and onDestroy stops the timer so nothing fires after
 * the fragment is gone.
 */
package com.belretix.mobile.features.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;

public class DelayedCompletionDialogFragment extends BaseDialogFragment {

    /**
     * Null until onViewCreated builds and starts it, so onDestroy has to check before cancelling.
     */
    private CountDownTimer timer;

    public static DelayedCompletionDialogFragment newInstance() {
        return new DelayedCompletionDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_delayed_completion, container);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Cancelling stops later onTick and onFinish calls, which would otherwise call
            // requireActivity on a destroyed fragment and report completion after the user
            // cancelled.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitle(R.string.delayed_completion);
        setCancellableOnTouchOutside(false);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        final TextView countdownText = view.findViewById(R.id.text_countdown);

        view.findViewById(R.id.button_cancel).setOnClickListener(v -> dismiss(true));

        // The preference holds seconds, so it is scaled to milliseconds, with a tick every 1000
        // ms.
        timer = new CountDownTimer(prefs.getInt("autocompletePauseTimer", 30) * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding a second before integer division makes the first tick show the full
                // count, e.g. 29400 ms left gives (29400 + 1000) / 1000 = 30.
                countdownText.setText(String.format(requireActivity().getString(R.string.delayedCompletion), (millisUntilFinished + 1000L) / 1000L));
            }

            @Override
            public void onFinish() {
                listener.onDialogResult("dialogDelayedCompletion");
                // The timer can finish after the activity has saved its state, so a plain dismiss
                // could throw here.
                dismissAllowingStateLoss();
            }
        }.start();
    }

}
