/*
 * Base fragment with no-op defaults for message events and back presses, where false means the
 * press was not handled. It keeps the host only when its class is exactly MainActivity, so
 * getMainActivity() returns null for a subclass or any other host.
 */
package com.belretix.mobile.features.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belretix.mobile.features.core.utils.BackPressListener;
import com.belretix.mobile.features.core.utils.MessageEventListener;

public class BaseCoreFragment extends Fragment
        implements MessageEventListener, BackPressListener {
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (requireActivity().getClass().equals(MainActivity.class)) {
            mainActivity = (MainActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessageEvent(String action, Bundle extras) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }
}
