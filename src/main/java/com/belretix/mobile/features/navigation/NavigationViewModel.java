/*
 * Holds the observable state that the navigation layout binds to: visibility flags for the loading
 * indicator, navigation view, text and two FABs, plus the FAB icons. Bindable getters turn the
 * flags into View.VISIBLE or GONE, and each setter calls notifyChange so bindings read the values
 * again. Text visibility is kept opposite to navigation, except while loading.
 */
package com.belretix.mobile.features.navigation;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belretix.mobile.utils.ObservableViewModel;

public class NavigationViewModel extends ObservableViewModel {

    final ObservableBoolean loadingVisibility = new ObservableBoolean(false);
    /**
     * Navigation and text both start visible until the fragment first changes them.
     */
    final ObservableBoolean navigationVisibility = new ObservableBoolean(true);
    final ObservableBoolean textVisibility = new ObservableBoolean(true);
    final ObservableBoolean notesFabVisibility = new ObservableBoolean(false);
    final ObservableBoolean satelliteFabVisibility = new ObservableBoolean(false);

    final ObservableField<Drawable> notesFabDrawable = new ObservableField<>();
    final ObservableField<Drawable> satelliteFabDrawable = new ObservableField<>();

    /**
     * Shows or hides the FAB using its own animation instead of setting its visibility directly.
     */
    public static void setAnimatedVisibility(final FloatingActionButton fab, boolean visible) {
        if(visible){
            fab.show();
        }
        else{
            fab.hide();
        }
    }

    @Bindable
    public int getNavigationVisibility() {
        return navigationVisibility.get() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getTextVisibility() {
        return textVisibility.get() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getLoadingVisibility() {
        return loadingVisibility.get() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public Drawable getNotesFabDrawable() {
        return notesFabDrawable.get();
    }

    @Bindable
    public boolean getNotesFabVisibility() {
        return notesFabVisibility.get();
    }

    @Bindable
    public boolean getSatelliteFabVisibility() {
        return satelliteFabVisibility.get();
    }

    @Bindable
    public Drawable getSatelliteFabDrawable() {
        return satelliteFabDrawable.get();
    }

    void setNotesVisibility(boolean visible) {
        notesFabVisibility.set(visible);
        notifyChange();
    }

    void setSatelliteVisibility(boolean visible) {
        satelliteFabVisibility.set(visible);
        notifyChange();
    }

    void setNavigationVisibility(boolean visible){
        navigationVisibility.set(visible);
        // Text is always set to the opposite of navigation here.
        textVisibility.set(!visible);
        notifyChange();
    }

    void setLoadingVisibility(boolean visible){
        loadingVisibility.set(visible);

        // With navigation hidden, text hides while loading and shows once loading ends; with
        // navigation shown, text stays hidden either way. For example, the cancel path sets
        // navigation false and then loading false, which leaves the text visible.
        if(!navigationVisibility.get()){
            textVisibility.set(!visible);
        }
        else{
            textVisibility.set(false);
        }

        notifyChange();
    }

}
