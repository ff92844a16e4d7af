/*
 * Provides a weight-entry dialog built on NumberPickerDialogFragment that talks to a scale service
 * only through app broadcasts. onStart registers a receiver, asks whether the service is connected
 * and requests a reading. Replies reach the receiver, which enables the read button, fills in the
 * weight and, for gateway scales, starts a countdown that presses the continue button when the
 * input is valid. onStop cancels the countdown and unregisters the receiver, so onStart and onStop
 * must stay paired. The buttons and the timer are shared by the receiver, the text-change handler
 * and the countdown callbacks.
 */
package com.belretix.mobile.features.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;
import com.belretix.mobile.utils.DoubleClickListener;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.mobile.request.LogDataRequest;

public class ScaleWeightDialogFragment extends NumberPickerDialogFragment {

    private Button readScaleButton;
    private Button continueButton;

    /**
     * Set from the arguments. When true, the first request asks for a fresh reading and a received
     * weight starts the auto-continue countdown.
     */
    private boolean isUsingGateway;

    /**
     * At most one countdown is live: startCountdown cancels the previous one, and onStop and
     * onTextChanged cancel it and restore the OK label.
     */
    private CountDownTimer timer;

    // region Init

    public static ScaleWeightDialogFragment newInstance(String numberPickerTitle, boolean scalesUsingGateway) {
        ScaleWeightDialogFragment fragment = new ScaleWeightDialogFragment();

        Bundle args = new Bundle();
        args.putString("numberPickerTitle", numberPickerTitle);
        args.putBoolean("scalesUsingGateway", scalesUsingGateway);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_scale_weight, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get data passed in
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("numberPickerTitle");
            setTitle(title);

            isUsingGateway = arguments.getBoolean("scalesUsingGateway");
        }

        // Decimals are allowed and the range runs from 0 to Double.MAX_VALUE, so any non-negative
        // weight passes the picker's limits.
        setAllowDecimals();
        setMinimum(0.0);
        setMaximum(Double.MAX_VALUE);

        // Both buttons must be found here because onStart, which runs after onViewCreated, already
        // calls setScaleConnectionText on readScaleButton.
        readScaleButton = view.findViewById(R.id.button_read_scale);
        continueButton = view.findViewById(R.id.button_ok);

        readScaleButton.setOnClickListener(new DoubleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // request a reading, allowing the saved one to be used
                readScale(true);
            }

            @Override
            public void onDoubleClick(View view) {
                // force restart of the scale service
                restartScale();
            }

        });

        log("Scale dialog opened");
    }

    // endregion

    // region Lifecycle

    @Override
    public void onStart() {
        super.onStart();

        // register broadcast receiver
        addBroadcastReceiver();

        // disable the button until the scale service connection is verified
        setScaleConnectionText(false);

        // The receiver is registered above, before this check is sent, so the
        // checkScaleServiceResponse reply can reach it and set the button state.
        requireContext().sendBroadcast(new Intent("com.belretix.mobile.checkScaleService"));

        // Gateway scales start with useSaved false and need a fresh reading; other scales may be
        // answered with a saved one.
        readScale(!isUsingGateway);
    }

    @Override
    public void onStop() {
        // The OK label is restored because onTick may have left a countdown label on the button.
        if (timer != null) {
            timer.cancel();
            continueButton.setText(requireActivity().getString(R.string.OK));
        }

        // A reading is not taken while stopped; onStart registers the receiver again.
        requireContext().unregisterReceiver(receiver);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        // Any edit to the value cancels the countdown, so onFinish cannot press continue on a
        // value the user is still changing.
        if (timer != null) {
            timer.cancel();
            continueButton.setText(requireActivity().getString(R.string.OK));
        }
    }

    // endregion

    // region Broadcast Receiver

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {
                case "com.belretix.mobile.SCALE_READING":
                    Bundle extras = intent.getExtras();
                    if (extras == null) return;

                    // An exception extra takes priority; any weight in the same intent is ignored.
                    if (extras.containsKey("exception")) {
                        // show the exception message
                        String exception = extras.getString("exception", "Unknown error");
                        MobilePakToast.makeText(context, exception).show();
                        log("Exception: " + exception);
                    } else {
                        // The weight is read as an int; a missing key gives -1, which the check
                        // below skips, so negative values never reach the picker.
                        int weight = extras.getInt("weight", -1);

                        if (weight >= 0) {
                            // clear saved reading
                            requireContext().sendBroadcast(new Intent("com.belretix.mobile.CLEAR_SAVED_SCALE_READING"));

                            // show weight
                            setValue(weight, true);
                            startCountdown();

                            log("Showing weight: " + weight);
                        }
                    }
                    break;
                case "com.belretix.mobile.checkScaleServiceResponse":
                    // A missing status extra counts as not connected, which leaves the read button
                    // disabled.
                    boolean status = intent.getBooleanExtra("status", false);
                    setScaleConnectionText(status);
                    break;
                case "com.belretix.mobile.SCALE_DISCONNECTED":
                    setScaleConnectionText(false);
                    break;
            }
        }
    };

    private void addBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belretix.mobile.SCALE_READING");
        filter.addAction("com.belretix.mobile.checkScaleServiceResponse");
        filter.addAction("com.belretix.mobile.SCALE_DISCONNECTED");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
        ContextCompat.registerReceiver(requireContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // endregion

    // region OnClick Handlers

    private void readScale(boolean useSaved) {
        log("Requesting scale");

        Intent i = new Intent("com.belretix.mobile.READ_SCALE");
        // useSaved lets the service answer with a stored reading instead of taking a new one.
        i.putExtra("useSaved", useSaved);
        requireContext().sendBroadcast(i);
    }

    private void restartScale() {
        log("Forcing restart client...");

        // The button stays disabled until the receiver gets a connected status again.
        setScaleConnectionText(false);

        requireContext().sendBroadcast(new Intent("com.belretix.mobile.RESTART_SCALE_SERVICE"));
    }

    // endregion

    private void setScaleConnectionText(boolean connected) {
        // The button is enabled only while connected, and its label switches between the read text
        // and the connecting text.
        readScaleButton.setEnabled(connected);

        if (connected) {
            readScaleButton.setText(requireContext().getString(R.string.readScale));
        } else {
            readScaleButton.setText(requireContext().getString(R.string.connectingToScale));
        }
    }

    private void startCountdown() {
        // The countdown applies only to gateway scales; other scales wait for the user to press
        // OK.
        if (!isUsingGateway) return;

        if (timer != null) {
            timer.cancel();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The duration comes from the autocompleteScalePauseTimer preference in seconds (default
        // 30). It is multiplied by 1000L to give milliseconds as a long, so 30 becomes 30000 ms,
        // with one tick each second.
        timer = new CountDownTimer(sharedPreferences.getInt("autocompleteScalePauseTimer", 30) * 1000L, 1000) {

            public void onTick(long millisUntilFinished) {
                // Adding 1000 before the division rounds the label up: 29500 ms left shows 30, and
                // 400 ms left shows 1, so it never reads 0 before onFinish.
                continueButton.setText(String.format(
                        requireActivity().getString(R.string.delayedOkay), (millisUntilFinished + 1000) / 1000
                ));
            }

            public void onFinish() {
                continueButton.setText(requireActivity().getString(R.string.OK));
                // The button is pressed only when the value is valid; otherwise the user must
                // press OK.
                if (isInputValid()) {
                    continueButton.performClick();
                }
            }
        }.start();
    }

    private void log(String text) {
        // All dialog logging goes under the SCL tag at trace level.
        MobilePakTools.log(getContext(), text, "SCL", LogDataRequest.LogLevel.TRACE);
    }

}
