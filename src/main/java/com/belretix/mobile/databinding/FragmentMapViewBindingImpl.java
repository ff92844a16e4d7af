/*
 * Keeps the map fragment's buttons, notes button, progress bar and card in step with a
 * MapViewModel. It listens to the view model and its trafficEnabled field, records changes as bits
 * in a dirty mask guarded by synchronized(this), and requests a rebind. executeBindings then takes
 * and clears the mask, applying only the values whose bits are set. The traffic button's text and
 * icon are both chosen from trafficEnabled, through branch bits added to a local copy of the mask.
 */
package com.belretix.mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belretix.mobile.R;

public class FragmentMapViewBindingImpl extends FragmentMapViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The map view and show-truck button are located by id into slots 6 and 7; the bound views
     * occupy slots 0 to 5.
     */
    @NonNull
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.map_view, 6);
        sViewsWithIds.put(R.id.button_show_truck, 7);
    }
    /**
     * This is the root card at slot 0, held only so its tag can be cleared.
     */
    @NonNull
    private final com.google.android.material.card.MaterialCardView mboundView0;

    /**
     * Bits: 0x1 is trafficEnabled, 0x2 the view model, 0x4 to 0x40 its five properties, and 0x80 a
     * full rebind. Bits 0x100 to 0x800 are branch bits in the local copy inside executeBindings
     * only.
     */
    private long mDirtyFlags = -1L;

    public FragmentMapViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentMapViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 registrations: slot 0 for trafficEnabled and slot 1 for the view model, as routed by
        // onFieldChange.
        super(bindingComponent, root, 2
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[5]
            , (com.google.android.gms.maps.MapView) bindings[6]
            , (android.widget.ProgressBar) bindings[1]
            );
        // mapView and buttonShowTruck were found by id, so their tags are not cleared here.
        this.buttonMapSwitch.setTag(null);
        this.buttonNavigation.setTag(null);
        this.buttonTraffic.setTag(null);
        this.fabNotes.setTag(null);
        this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBarMap.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 belongs to every read mask in executeBindings, so the next pass refreshes
                // all views.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 16, the viewmodel variable, is accepted; other ids return false.
        boolean variableSet = true;
        // 16: viewmodel
        if (16 == variableId) {
            setViewmodel((com.belretix.mobile.features.map.MapViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.belretix.mobile.features.map.MapViewModel Viewmodel) {
        // Slot 1 moves the property listener to the new model. Bit 0x2 then forces every value to
        // be reread and trafficEnabled to be re-registered.
        updateRegistration(1, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelTrafficEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewmodel((com.belretix.mobile.features.map.MapViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelTrafficEnabled(androidx.databinding.ObservableBoolean Viewmodel_trafficEnabled, int fieldId) {
        // Only BR._all on the trafficEnabled field marks bit 0x1; other ids return false.
        if (fieldId == com.belretix.mobile.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each property id gets one bit, and unknown ids return false. For example, id 5
     * (navigationVisibility) sets 0x8, and only the 0x8a mask matches it, so only buttonNavigation
     * is updated on the next pass.
     */
    private boolean onChangeViewmodel(com.belretix.mobile.features.map.MapViewModel Viewmodel, int fieldId) {
        if (fieldId == com.belretix.mobile.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // loadingVisibility
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // navigationVisibility
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // mapViewDrawable
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // notesFabDrawable
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // notesFabVisibility
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the mask under the lock lets changes raised during this pass set
        // fresh bits for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null view model, these defaults are applied: trafficEnabled reads false,
        // drawables are null, loading and navigation visibility are 0 (View.VISIBLE), and notes
        // button visibility is false.
        java.lang.String viewmodelTrafficEnabledIntGetViewTrafficButtonTitle = null;
        android.graphics.drawable.Drawable viewmodelMapViewDrawable = null;
        int viewmodelLoadingVisibility = 0;
        android.graphics.drawable.Drawable viewmodelTrafficEnabledIntGetViewTrafficButtonIconValue = null;
        android.graphics.drawable.Drawable viewmodelNotesFabDrawable = null;
        int viewmodelNavigationVisibility = 0;
        boolean viewmodelNotesFabVisibility = false;
        androidx.databinding.ObservableBoolean viewmodelTrafficEnabled = null;
        boolean viewmodelTrafficEnabledInt0 = false;
        boolean viewmodelTrafficEnabledGet = false;
        com.belretix.mobile.features.map.MapViewModel viewmodel = mViewmodel;

        if ((dirtyFlags & 0xffL) != 0) {

            // 0x83 covers trafficEnabled, the view model and a full rebind; the title string is
            // read from buttonTraffic's resources.
            if ((dirtyFlags & 0x83L) != 0) {

                if (viewmodel != null) {
                    // read viewmodel.trafficEnabled
                    viewmodelTrafficEnabled = viewmodel.trafficEnabled;
                }
                updateRegistration(0, viewmodelTrafficEnabled);

                if (viewmodelTrafficEnabled != null) {
                    // read viewmodel.trafficEnabled.get()
                    viewmodelTrafficEnabledGet = viewmodelTrafficEnabled.get();
                }
                // read !viewmodel.trafficEnabled.get()
                viewmodelTrafficEnabledInt0 = !viewmodelTrafficEnabledGet;
                // The negated value picks branch bits: not enabled sets 0xa00 (0x800 and 0x200),
                // and enabled sets 0x500 (0x400 and 0x100). For example, trafficEnabled false
                // gives true here, so btnTraffic_Show and, through 0x200, the ic_menu_view icon
                // are chosen.
                if((dirtyFlags & 0x83L) != 0) {
                    if(viewmodelTrafficEnabledInt0) {
                            dirtyFlags |= 0xa00L;
                    }
                    else {
                            dirtyFlags |= 0x500L;
                    }
                }
                if((dirtyFlags & 0x83L) != 0) {
                    if(viewmodelTrafficEnabledInt0) {
                            // read !viewmodel.trafficEnabled.get() ? @string/btnTraffic_Show : @string/btnTraffic_Hide
                            viewmodelTrafficEnabledIntGetViewTrafficButtonTitle = buttonTraffic.getResources().getString(R.string.btnTraffic_Show);
                    }
                    else {
                            // read !viewmodel.trafficEnabled.get() ? @string/btnTraffic_Show : @string/btnTraffic_Hide
                            viewmodelTrafficEnabledIntGetViewTrafficButtonTitle = buttonTraffic.getResources().getString(R.string.btnTraffic_Hide);
                    }
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.notesFabVisibility
                    viewmodelNotesFabVisibility = viewmodel.getNotesFabVisibility();
                }
            }
            if ((dirtyFlags & 0x92L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.mapViewDrawable
                    viewmodelMapViewDrawable = viewmodel.getMapViewDrawable();
                }
            }
            if ((dirtyFlags & 0x86L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.loadingVisibility
                    viewmodelLoadingVisibility = viewmodel.getLoadingVisibility();
                }
            }
            if ((dirtyFlags & 0xa2L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.notesFabDrawable
                    viewmodelNotesFabDrawable = viewmodel.getNotesFabDrawable();
                }
            }
            if ((dirtyFlags & 0x8aL) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.navigationVisibility
                    viewmodelNavigationVisibility = viewmodel.getNavigationVisibility();
                }
            }
        }
        // 0x400 means traffic is on, giving the close icon; 0x200 means it is off, giving
        // ic_menu_view. Neither bit is set when 0x83 was clear, and in that case the traffic
        // button is not updated below either.
        if ((dirtyFlags & 0x400L) != 0) {

                // read viewmodel.trafficEnabled.get() ? @android:drawable/ic_menu_close_clear_cancel : @android:drawable/ic_menu_view
                viewmodelTrafficEnabledIntGetViewTrafficButtonIconValue = androidx.appcompat.content.res.AppCompatResources.getDrawable(buttonTraffic.getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        }
        else if ((dirtyFlags & 0x200L) != 0) {

                // read viewmodel.trafficEnabled.get() ? @android:drawable/ic_menu_close_clear_cancel : @android:drawable/ic_menu_view
                viewmodelTrafficEnabledIntGetViewTrafficButtonIconValue = androidx.appcompat.content.res.AppCompatResources.getDrawable(buttonTraffic.getContext(), android.R.drawable.ic_menu_view);
        }
        // Each view update reuses the mask that gated its read, so a value is pushed only when it
        // was also recomputed.
        if ((dirtyFlags & 0x92L) != 0) {

            this.buttonMapSwitch.setIcon(viewmodelMapViewDrawable);
        }
        if ((dirtyFlags & 0x8aL) != 0) {

            this.buttonNavigation.setVisibility(viewmodelNavigationVisibility);
        }
        // Icon and title are applied together because both derive from the same trafficEnabled
        // value.
        if ((dirtyFlags & 0x83L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.buttonTraffic, viewmodelTrafficEnabledIntGetViewTrafficButtonIconValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonTraffic, viewmodelTrafficEnabledIntGetViewTrafficButtonTitle);
        }
        if ((dirtyFlags & 0xa2L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.fabNotes, viewmodelNotesFabDrawable);
        }
        // Notes button visibility is a boolean passed to the static
        // NavigationViewModel.setAnimatedVisibility, separately from its image, which is updated
        // under 0xa2.
        if ((dirtyFlags & 0xc2L) != 0) {

            com.belretix.mobile.features.navigation.NavigationViewModel.setAnimatedVisibility(this.fabNotes, viewmodelNotesFabVisibility);
        }
        // The loading visibility int goes straight to setVisibility, so it must be a View
        // visibility constant.
        if ((dirtyFlags & 0x86L) != 0) {

            this.progressBarMap.setVisibility(viewmodelLoadingVisibility);
        }
    }
}
