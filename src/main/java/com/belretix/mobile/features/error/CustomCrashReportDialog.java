/*
 * Replaces the default crash report dialog with one built from the plugin's dialog configuration
 * and a custom view, offering only a positive button. The configuration is read in onCreate before
 * the base class runs, because buildAndShowDialog depends on it. After the base class handles a
 * button click, the user is sent to MainActivity.
 */
package com.belretix.mobile.features.error;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.belretix.mobile.features.core.MainActivity;

import org.acra.config.ConfigUtils;
import org.acra.config.DialogConfiguration;
import org.acra.dialog.CrashReportDialog;
import org.acra.dialog.CrashReportDialogHelper;

public class CustomCrashReportDialog extends CrashReportDialog implements DialogInterface.OnClickListener
{
    private DialogConfiguration dialogConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the field is already set if the base class builds the
        // dialog during its own onCreate; otherwise buildAndShowDialog would dereference null.
        dialogConfiguration = ConfigUtils.getPluginConfiguration(new CrashReportDialogHelper(this, getIntent()).getConfig(), DialogConfiguration.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void buildAndShowDialog(Bundle savedInstanceState){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String title = dialogConfiguration.title();
        if (title != null) {
            builder.setTitle(title);
        }

        final int icon = dialogConfiguration.resIcon();
        // A resource id of 0 means no icon was configured, so the builder gets no icon.
        if (icon != 0) {
            builder.setIcon(icon);
        }

        // Only a positive button is added, and this activity is its listener, so every dismissal
        // through a button goes through onClick below.
        builder.setView(this.buildCustomView(savedInstanceState))
                .setPositiveButton(dialogConfiguration.positiveButtonText(), this);

        final AlertDialog dialog = builder.create();
        // Outside taps cannot close the dialog, so the user has to press the button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The base class handles the click first, then MainActivity is started.
        super.onClick(dialog, which);

        // Goto MainActivity after report is sent:
        this.startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
    }
}
