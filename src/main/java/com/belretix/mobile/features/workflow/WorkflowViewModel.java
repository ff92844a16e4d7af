package com.belretix.mobile.features.workflow;

import android.content.res.ColorStateList;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.google.android.material.button.MaterialButton;
import com.belretix.mobile.R;
import com.belretix.mobile.utils.ObservableViewModel;

/**
 * A view model representing the UI state of the workflow action buttons.
 *
 * The UI state of each button is consisted of 2 primary components and the UI value of the button text.
 * The primary attributes of a button are 'enabled' and its 'tint'.
 *
 * 'Enabled' is a boolean value representing whether the button is enabled or disabled. By default it
 * will always be enabled.
 * 'Tint' is displayed as the background color of the button. If the button is disabled, the
 * background color changes to the disabled button color.
 * 'Text' is the display of the label of the button. It generally changes depending on progress of
 * the current work order.
 */
public class WorkflowViewModel extends ObservableViewModel {
    //individual observables representing button states within the workflow
    //to utilize data binding, you use the generic classes ObservableBoolean, ObservableInt, or
    //ObservableField<T>.
    //the objects are final, only their values change
    public final ObservableBoolean progressEnabled = new ObservableBoolean(true);
    /**
     * All buttons start enabled. The fragment changes these only in update.
     */
    public final ObservableBoolean holdEnabled = new ObservableBoolean(true);
    public final ObservableBoolean noteEnabled = new ObservableBoolean(true);
    public final ObservableBoolean serviceEnabled = new ObservableBoolean(true);

    /**
     * Labels stay empty until the fragment's update runs for a selected stop.
     */
    public final ObservableField<String> progress = new ObservableField<>("");
    public final ObservableField<String> hold = new ObservableField<>("");
    public final ObservableField<String> note = new ObservableField<>("");
    public final ObservableField<String> service = new ObservableField<>("");
    public final ObservableField<String> skip = new ObservableField<>("");

    /**
     * A tint of 0 lasts only until onCreateView sets the default button color.
     */
    public final ObservableInt progressTint = new ObservableInt(0);
    public final ObservableInt skipTint = new ObservableInt(0);


    /**
     * This function allows changing the colors of the button without needing to change the buttons
     * style. This code applies coloring to different button states (enabled/disabled), using one color
     * and a resource color for the disabled state.
     * @param button button to set the background color of
     * @param backgroundTint enabled state background tint
     */
    public static void setBackgroundTint(MaterialButton button, int backgroundTint) {
        // ColorStateList uses the first spec that matches the view state. The negative attribute
        // matches any disabled state, so the order here matters.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_enabled}
        };

        // Each color pairs with the state at the same index. The disabled color always comes from
        // the resource, whatever tint is passed.
        int[] colors = new int[] {
                backgroundTint,
                button.getContext().getResources().getColor(R.color.disabled_button)
        };

        ColorStateList colorList = new ColorStateList(states, colors);
        button.setBackgroundTintList(colorList);
    }
}
