/*
 * Concrete navigation-screen binding that copies NavigationViewModel values into the views.
 * Changes arrive through setViewmodel, or as property notifications routed through onFieldChange
 * to onChangeViewmodel. Each sets a bit in mDirtyFlags and asks for a rebind. executeBindings
 * later snapshots and clears those bits, calls only the getters whose masks intersect them, and
 * pushes the results to the matching views. Every view mask includes 0x1 (new view model) and
 * 0x100 (full invalidation), so either of these refreshes everything.
 */
package com.belretix.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

@SuppressWarnings("unused")
public class FragmentNavigationViewBindingImpl extends FragmentNavigationViewBinding  {

    /**
     * Both tables are null, so mapBindings resolves the seven views with no included-layout or
     * id-only entries.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Root MaterialCardView from index 0 of the bindings array; it is kept here because the base
     * class has no field for it.
     */
    @NonNull
    private final com.google.android.material.card.MaterialCardView mboundView0;

    /**
     * mapBindings walks root and fills a seven-slot array, indices 0 to 6, which the private
     * constructor then unpacks.
     */
    public FragmentNavigationViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentNavigationViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives one observed slot, which setViewmodel fills at index 0.
        // The array indices map to views as 1 navigationView, 2 textStopped, 3 buttonStart, 4
        // progressBarNavigation, 5 fabNotes and 6 fabSatellite.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[5]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
            , (com.mapbox.services.android.navigation.ui.v5.NavigationView) bindings[1]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            );
        // Tags are cleared once the views are resolved. The root is then tagged with this binding,
        // and invalidateAll schedules the first full bind.
        this.buttonStart.setTag(null);
        this.fabNotes.setTag(null);
        this.fabSatellite.setTag(null);
        this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.mboundView0.setTag(null);
        this.navigationView.setTag(null);
        this.progressBarNavigation.setTag(null);
        this.textStopped.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bits are replaced by the single bit
                // 0x100; nothing is lost, because every update mask in executeBindings contains
                // that bit.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work; the read takes the same lock the
            // writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 16 belongs to this layout. Any other id returns false and changes
        // nothing, and a value of the wrong type makes the cast throw ClassCastException.
        if (16 == variableId) {
            setViewmodel((com.belretix.mobile.features.navigation.NavigationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable com.belretix.mobile.features.navigation.NavigationViewModel Viewmodel) {
        // Registering slot 0 first moves property listening to the new model, so its later
        // notifications reach onFieldChange with localFieldId 0. Bit 0x1 then marks every derived
        // value stale, and notifyPropertyChanged(16) informs observers of this binding.
        updateRegistration(0, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodel((com.belretix.mobile.features.navigation.NavigationViewModel) object, fieldId);
        }
        return false;
    }
    // maps the changed view model property id to its dirty bit
    private boolean onChangeViewmodel(com.belretix.mobile.features.navigation.NavigationViewModel Viewmodel, int fieldId) {
        // Field id 0 means all properties changed, so it sets 0x1, the same bit setViewmodel uses.
        // Each other recognised id sets one bit that exactly one mask in executeBindings tests. An
        // unrecognised id returns false, so the change is not treated as needing a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a change that arrives during the
        // bind sets fresh bits. The next pass then picks it up instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so every getter below uses the same instance even
        // if setViewmodel runs meanwhile. When it is null, each value keeps its default of false,
        // 0 or null.
        com.belretix.mobile.features.navigation.NavigationViewModel viewmodel = mViewmodel;
        boolean viewmodelNotesFabVisibility = false;
        int viewmodelTextVisibility = 0;
        android.graphics.drawable.Drawable viewmodelSatelliteFabDrawable = null;
        boolean viewmodelSatelliteFabVisibility = false;
        int viewmodelLoadingVisibility = 0;
        android.graphics.drawable.Drawable viewmodelNotesFabDrawable = null;
        int viewmodelNavigationVisibility = 0;

        // 0x1ff is the union of all nine bits, so every getter is skipped when nothing is dirty.
        // Example: fieldId 14 sets only 0x4, which intersects just 0x105, so only
        // getTextVisibility runs and only buttonStart and textStopped are updated.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x121L) != 0) {
                    if (viewmodel != null) {
                        viewmodelNotesFabVisibility = viewmodel.getNotesFabVisibility();
                    }
            }
            if ((dirtyFlags & 0x105L) != 0) {
                    if (viewmodel != null) {
                        viewmodelTextVisibility = viewmodel.getTextVisibility();
                    }
            }
            if ((dirtyFlags & 0x141L) != 0) {
                    if (viewmodel != null) {
                        viewmodelSatelliteFabDrawable = viewmodel.getSatelliteFabDrawable();
                    }
            }
            if ((dirtyFlags & 0x181L) != 0) {
                    if (viewmodel != null) {
                        viewmodelSatelliteFabVisibility = viewmodel.getSatelliteFabVisibility();
                    }
            }
            if ((dirtyFlags & 0x109L) != 0) {
                    if (viewmodel != null) {
                        viewmodelLoadingVisibility = viewmodel.getLoadingVisibility();
                    }
            }
            if ((dirtyFlags & 0x111L) != 0) {
                    if (viewmodel != null) {
                        viewmodelNotesFabDrawable = viewmodel.getNotesFabDrawable();
                    }
            }
            if ((dirtyFlags & 0x103L) != 0) {
                    if (viewmodel != null) {
                        viewmodelNavigationVisibility = viewmodel.getNavigationVisibility();
                    }
            }
        }
        // The same mask gates both reading and applying a value, so a view is touched only when
        // its source was re-read; buttonStart and textStopped share one visibility value.
        if ((dirtyFlags & 0x105L) != 0) {
            this.buttonStart.setVisibility(viewmodelTextVisibility);
            this.textStopped.setVisibility(viewmodelTextVisibility);
        }
        if ((dirtyFlags & 0x111L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.fabNotes, viewmodelNotesFabDrawable);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            // The floating buttons get their visibility through the view model's static
            // setAnimatedVisibility with a boolean, not through setVisibility with an int.
            com.belretix.mobile.features.navigation.NavigationViewModel.setAnimatedVisibility(this.fabNotes, viewmodelNotesFabVisibility);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.fabSatellite, viewmodelSatelliteFabDrawable);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            com.belretix.mobile.features.navigation.NavigationViewModel.setAnimatedVisibility(this.fabSatellite, viewmodelSatelliteFabVisibility);
        }
        if ((dirtyFlags & 0x103L) != 0) {
            this.navigationView.setVisibility(viewmodelNavigationVisibility);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            this.progressBarNavigation.setVisibility(viewmodelLoadingVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
