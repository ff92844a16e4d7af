/*
 * Shows either a route list or an empty-state text from one view-model value. setViewmodel and
 * onChangeViewmodel mark dirty bits under the object lock. executeBindings reads
 * getRouteListVisibility, applies it to the RecyclerView, and gives the TextView the opposite
 * state. Only the view model itself is observed, in slot 0; it reports its visibility property
 * through that same listener.
 */
package com.belretix.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentRouteListBindingImpl extends FragmentRouteListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is found by id alone, so every mapped view carries a binding tag.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentRouteListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root RelativeLayout, 1 the RecyclerView and 2 the empty TextView,
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentRouteListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used for the view model.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.empty.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerRouteList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not OR-ed, so only the invalidate bit is set; the 0x7 masks still
                // include it, forcing a full pass.
                mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // variable id of viewmodel
        if (16 == variableId) {
            setViewmodel((com.belretix.mobile.features.core.routelist.RouteListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.belretix.mobile.features.core.routelist.RouteListViewModel Viewmodel) {
        // Re-registering slot 0 drops the listener on any previous view model, so its later
        // changes cannot dirty this binding.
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
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodel((com.belretix.mobile.features.core.routelist.RouteListViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodel(com.belretix.mobile.features.core.routelist.RouteListViewModel Viewmodel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // a bound property of the view model changed
        else if (fieldId == 9) {
            // Bit 0x2 (routeListVisibility in the flag mapping) is covered by the same 0x7 mask as
            // the others, so either notification re-reads getRouteListVisibility; other field ids
            // return false and cause no rebind.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock; a change during the pass sets a new bit for the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewmodelGetRouteListVisibility = 0;
        int emptyAndroidVisibilityInt0ViewGONEViewVISIBLE = 0;
        com.belretix.mobile.features.core.routelist.RouteListViewModel viewmodel = mViewmodel;
        boolean viewmodelGetRouteListVisibilityInt0 = false;

        if ((dirtyFlags & 0x7L) != 0) {



                // With a null view model the value stays 0, which is View.VISIBLE, so the list
                // shows and the empty text is hidden.
                if (viewmodel != null) {
                    // read viewmodel.getRouteListVisibility()
                    viewmodelGetRouteListVisibility = viewmodel.getRouteListVisibility();
                }


                // read (viewmodel.getRouteListVisibility()) == (0)
                viewmodelGetRouteListVisibilityInt0 = ((viewmodelGetRouteListVisibility) == (0));
            // Bits 0x8 and 0x10 only record the comparison result on the local copy and are never
            // read again in this pass.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewmodelGetRouteListVisibilityInt0) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read ((viewmodel.getRouteListVisibility()) == (0)) ? View.GONE : View.VISIBLE
                emptyAndroidVisibilityInt0ViewGONEViewVISIBLE = ((viewmodelGetRouteListVisibilityInt0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Example: getRouteListVisibility returns View.GONE (8), so the list gets 8 and, since 8
        // is not 0, the empty text gets VISIBLE; INVISIBLE (4) also shows the empty text.
        if ((dirtyFlags & 0x7L) != 0) {

            this.empty.setVisibility(emptyAndroidVisibilityInt0ViewGONEViewVISIBLE);
            this.recyclerRouteList.setVisibility(viewmodelGetRouteListVisibility);
        }
    }
    /**
     * The all-ones start value is replaced by the constructor's invalidateAll; afterwards only
     * bits 0–2 are ever set on this field.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel
        flag 1 (0x2L): viewmodel.routeListVisibility
        flag 2 (0x4L): invalidate all
        flag 3 (0x8L): (viewmodel.getRouteListVisibility()) == (0) is false
        flag 4 (0x10L): (viewmodel.getRouteListVisibility()) == (0) is true
    flag mapping end*/
}
