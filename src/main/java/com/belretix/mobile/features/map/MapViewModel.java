/*
 * Holds the map screen's display state as observable fields and exposes it to data binding through
 * @Bindable getters. The visibility getters turn the boolean flags into View.VISIBLE or View.GONE,
 * and the drawable getters return whatever the fields currently hold. setNotesVisibility is the
 * one mutator here that also calls notifyChange after writing its field. The static helper shows
 * or hides a floating action button with its built-in animation.
 */
package com.belretix.mobile.features.map;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belretix.mobile.utils.ObservableViewModel;

public class MapViewModel extends ObservableViewModel {

    public final ObservableBoolean loadingVisibility = new ObservableBoolean(false);
    public final ObservableBoolean trafficEnabled = new ObservableBoolean(false);
    public final ObservableInt mapViewMode = new ObservableInt(0);
    public final ObservableBoolean navigationEnabled = new ObservableBoolean(false);
    final ObservableBoolean notesFabVisibility = new ObservableBoolean(false);
    final ObservableField<Drawable> mapViewDrawable = new ObservableField<>();
    final ObservableField<Drawable> notesFabDrawable = new ObservableField<>();

    /**
     * Calls the button's own show and hide rather than setting its visibility directly, so the
     * change is animated.
     */
    public static void setAnimatedVisibility(FloatingActionButton fab, boolean isVisible) {
        if (isVisible) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    @Bindable
    public int getNavigationVisibility() {
        // GONE rather than INVISIBLE, so hidden navigation controls take up no layout space.
        return navigationEnabled.get() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getLoadingVisibility() {
        return loadingVisibility.get() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public Drawable getMapViewDrawable() {
        return mapViewDrawable.get();
    }

    @Bindable
    public Drawable getNotesFabDrawable() {
        return notesFabDrawable.get();
    }

    @Bindable
    public boolean getNotesFabVisibility() {
        return notesFabVisibility.get();
    }

    /**
     * The field is written before notifyChange, so anything reacting to the notification reads the
     * new value through getNotesFabVisibility.
     */
    void setNotesVisibility(boolean isVisible) {
        notesFabVisibility.set(isVisible);
        notifyChange();
    }
}
