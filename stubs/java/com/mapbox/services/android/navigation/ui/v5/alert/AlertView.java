/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The alert banner of NavigationView. The stand-in raises no alerts, so it stays hidden; the
 * enabled flag is only kept.
 */
public class AlertView extends TextView {

    private boolean alertsEnabled = true;

    public AlertView(@NonNull Context context) {
        this(context, null);
    }

    public AlertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
    }

    /**
     * Enables or disables alerts; disabling hides the view.
     */
    public void updateEnabled(boolean isEnabled) {
        alertsEnabled = isEnabled;
        if (!isEnabled) {
            setVisibility(View.GONE);
        }
    }
}
