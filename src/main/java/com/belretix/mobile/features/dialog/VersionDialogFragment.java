/*
 * Shows a small dialog with the version, build number and type, and the device ID, plus OK and an
 * optional check-for-updates button. The update button is wired only when newInstance(true) was
 * used. The no-argument factory and newInstance(false) both leave the field false, so the button
 * is hidden. Tapping it opens the package updater dialog unless one tagged "dialogPackageUpdater"
 * is already attached.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belretix.mobile.R;
import com.belretix.mobile.services.network.PacketBuilder;

public class VersionDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * False unless the arguments carry true.
     */
    private boolean allowCheckForUpdates;

    public static VersionDialogFragment newInstance(){
        return new VersionDialogFragment();
    }

    public static VersionDialogFragment newInstance(boolean allowCheckForUpdates) {
        VersionDialogFragment frag = new VersionDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("versionAllowCheckForUpdates", allowCheckForUpdates);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.dialog_version, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle state)
    {
        // Set the title
        setTitle(R.string.version);

        Bundle args = getArguments();
        if(args != null) {
            if(args.containsKey("versionAllowCheckForUpdates")) allowCheckForUpdates = args.getBoolean("versionAllowCheckForUpdates");
        }

        // Init buttons
        view.findViewById(R.id.button_ok).setOnClickListener(this);
        Button checkForUpdatesButton = view.findViewById(R.id.button_check_update);

        if (allowCheckForUpdates) {
            checkForUpdatesButton.setOnClickListener(this);
        } else {
            checkForUpdatesButton.setVisibility(View.GONE);
        }

        // Set version
        TextView tv = view.findViewById(R.id.text_version);
        // The version and build values are fixed literals formatted into string resources, not
        // read from the installed package.
        tv.setText(String.format(requireContext().getString(R.string.versionData), "Mobile-Pak 10.0.08"));

        // Set build version and date
        tv = view.findViewById(R.id.text_build);
        tv.setText(String.format(requireContext().getString(R.string.buildData), 10008, "release", "2026-10-01"));

        // Set device ID
        tv = view.findViewById(R.id.text_device_id);
        // The ID comes from PacketBuilder, the same helper that builds the network packets.
        tv.setText("Device ID: " + PacketBuilder.getDeviceID(getContext()));
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();

        if(id == R.id.button_ok)
            dismiss();
        else if(id == R.id.button_check_update)
            checkForUpdates();
    }

    private void checkForUpdates() {
        DialogFragment dialog = PackageUpdaterDialogFragment.newInstance();
        FragmentActivity activity = requireActivity();
        // The tag lookup stops repeated taps from stacking updater dialogs. When one already
        // exists, the newly created instance is simply not shown.
        Fragment existing = activity.getSupportFragmentManager().findFragmentByTag("dialogPackageUpdater");
        if (existing == null) dialog.show(activity.getSupportFragmentManager(), "dialogPackageUpdater");
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog_Small;
    }
}
