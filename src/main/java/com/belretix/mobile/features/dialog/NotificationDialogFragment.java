/*
 * Shows a notification dialog whose text is chosen by a Type passed as its ordinal. When the
 * gateway flag is set, a five-second countdown shows the seconds left on the OK button and then
 * closes the dialog by itself. The timer is cancelled in onDestroy so it cannot fire after the
 * fragment is gone.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belretix.mobile.R;

public class NotificationDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private CountDownTimer timer;

    public static NotificationDialogFragment newInstance(Type type, boolean isUsingGateway) {

        NotificationDialogFragment f = new NotificationDialogFragment();

        Bundle args = new Bundle();
        // The type is stored by ordinal and read back with values()[...], so reordering the enum
        // would change which text is shown.
        args.putInt("notificationType", type.ordinal());
        args.putBoolean("notificationUsingGateway", isUsingGateway);
        f.setArguments(args);

        return f;
    }

    /*
        Override Methods
    */

    @Override
    public void onClick(final View view) {

        if (view.getId() == R.id.button_ok) {

            dismiss();
        }
    }

    /*
        Public Methods
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_notification, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setTitle(R.string.new_notification);

        if (getArguments() != null) {

            // A missing type argument falls back to ordinal 0.
            final Type type = Type.values()[getArguments().getInt("notificationType", 0)];
            switch (type) {

                case NEW_STOP: {

                    ((TextView) view.findViewById(R.id.text_notification)).setText(getString(R.string.new_routes));
                    break;
                }
            }

            final Button ok = view.findViewById(R.id.button_ok);

            if (getArguments().getBoolean("notificationUsingGateway")) {

                timer = new CountDownTimer(5000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Adding 1000 before dividing makes the first tick read 5 instead of 4.
                        // For example, 4990 ms gives 5990 / 1000 = 5, shown as "OK (5)".
                        ok.setText("OK (" + ((millisUntilFinished + 1000) / 1000) + ")");
                    }

                    @Override
                    public void onFinish() {

                        // The countdown can finish after the fragment's state has been saved,
                        // where a plain dismiss would not be allowed.
                        dismissAllowingStateLoss();
                    }
                }.start();
            }
        }

        view.findViewById(R.id.button_ok).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {

        // Cancelling stops a running countdown from dismissing a destroyed fragment.
        if (timer != null) {

            timer.cancel();
        }
        super.onDestroy();
    }

    public enum Type {

        NEW_STOP
    }
}
