/*
 * Keeps the views of the main fragment layout in step with a MainViewModel. It listens to the view
 * model and to three of its observable fields, and records each change as a bit in one dirty mask.
 * setViewmodel and the listener callbacks (onFieldChange and its helpers) only set bits, then
 * request a rebind. executeBindings, scheduled by requestRebind, takes and clears the mask, then
 * recomputes only the text, visibilities and logo border background whose bits are set. Every
 * access to the shared mask is guarded by synchronized(this).
 */
package com.belretix.mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belretix.mobile.R;

public class FragmentMainBindingImpl extends FragmentMainBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These views are found by resource id and keyed to their slot in the bindings array; slots 10
     * to 15 follow the bound views at slots 0 to 9.
     */
    @NonNull
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_search, 10);
        sViewsWithIds.put(R.id.layout_app_bar, 11);
        sViewsWithIds.put(R.id.image_logo, 12);
        sViewsWithIds.put(R.id.layout_route_list, 13);
        sViewsWithIds.put(R.id.layout_view_container, 14);
        sViewsWithIds.put(R.id.layout_bottom, 15);
    }
    /**
     * This is the bound view at slot 6, which has no public field in the parent class; only its
     * animated visibility is driven here.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView6;

    /**
     * Dirty bits: 0x1 is notice, 0x2 title, 0x4 gatewayStatus, 0x8 the view model, 0x10 to 0x200
     * the six visibility properties, and 0x400 a full rebind. Bits 0x800 to 0x4000 appear only in
     * the local copy inside executeBindings. Starting at -1 marks everything pending until the
     * constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the size of the bindings array, covering slots 0 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable registrations kept: slots 0 to 3 for notice, title,
        // gatewayStatus and the view model, matching the cases in onFieldChange.
        super(bindingComponent, root, 4
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (com.google.android.material.appbar.AppBarLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[13]
            , (android.view.View) bindings[10]
            , (android.widget.FrameLayout) bindings[14]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        // Bound views have their lookup tags cleared once they are held in fields; views found
        // only by id are left alone.
        this.layoutBottomContainer.setTag(null);
        this.layoutLogoBorder.setTag(null);
        this.layoutMain.setTag(null);
        this.layoutNoticeBar.setTag(null);
        this.mboundView6 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.progressBarMain.setTag(null);
        this.searchToolbar.setTag(null);
        this.textNotice.setTag(null);
        this.textTitle.setTag(null);
        this.toolbar.setTag(null);
        // The root is associated with this binding, and invalidateAll then queues the first pass,
        // so views get their initial values even before a view model is set.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replacing the whole mask with 0x400 is enough, because every condition in
        // executeBindings includes 0x400, so the next pass refreshes all views.
        synchronized(this) {
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, including the initial -1, until executeBindings
        // zeroes the mask.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 16 is accepted; any other id returns false and leaves the binding
        // unchanged.
        boolean variableSet = true;
        // 16: viewmodel
        if (16 == variableId) {
            setViewmodel((com.belretix.mobile.features.core.main.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.belretix.mobile.features.core.main.MainViewModel Viewmodel) {
        // Registration slot 3 moves the property listener from the previous view model to the new
        // one, or to none on null, so later notifications arrive through onChangeViewmodel.
        updateRegistration(3, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x8 is part of every read mask below, so a new view model refreshes each bound
            // value and re-registers the three observable fields.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change by registration slot; each cast matches the object registered in that
        // slot by setViewmodel or executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelNotice((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodelGatewayStatus((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewmodel((com.belretix.mobile.features.core.main.MainViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelNotice(androidx.databinding.ObservableField<java.lang.String> Viewmodel_notice, int fieldId) {
        // Only a whole-object change (BR._all) marks the notice dirty; any other field id returns
        // false.
        if (fieldId == com.belretix.mobile.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTitle(androidx.databinding.ObservableField<java.lang.String> Viewmodel_title, int fieldId) {
        if (fieldId == com.belretix.mobile.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelGatewayStatus(androidx.databinding.ObservableInt Viewmodel_gatewayStatus, int fieldId) {
        if (fieldId == com.belretix.mobile.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Maps each view model property id to its own bit, so a single property change recomputes only
     * the views that read it. BR._all sets 0x8, which refreshes them all, and an unknown id
     * returns false.
     */
    private boolean onChangeViewmodel(com.belretix.mobile.features.core.main.MainViewModel Viewmodel, int fieldId) {
        if (fieldId == com.belretix.mobile.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // toolbarVisibility
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // searchVisibility
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // loadingVisibility
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // visibility
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // noticeVisibility
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // bottomViewVisibility
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed under the lock, so a change arriving while views are being
        // updated sets fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the view model or a field is null: null text, visibility 0
        // (View.VISIBLE) and false.
        java.lang.String viewmodelNoticeGet = null;
        com.belretix.mobile.features.core.main.MainViewModel viewmodel = mViewmodel;
        android.graphics.drawable.Drawable logoDrawable = null;
        int viewmodelNoticeVisibility = 0;
        androidx.databinding.ObservableField<java.lang.String> viewmodelNotice = null;
        java.lang.String viewmodelTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelTitle = null;
        boolean viewmodelGatewayStatusGetInt1 = false;
        boolean gatewayEnabled = false;
        int viewmodelLoadingVisibility = 0;
        androidx.databinding.ObservableInt viewmodelGatewayStatus = null;
        int viewmodelGatewayStatusGet = 0;
        int viewmodelToolbarVisibility = 0;
        boolean viewmodelGetVisibility = false;
        int viewmodelSearchVisibility = 0;
        int viewmodelBottomViewVisibility = 0;

        // 0x7ff covers bits 0x1 through 0x400. Each inner mask is its property bit plus 0x8 and
        // 0x400; for example, 0x409 is notice (0x1), view model (0x8) and full rebind (0x400).
        if ((dirtyFlags & 0x7ffL) != 0) {

            if ((dirtyFlags & 0x409L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.notice
                    viewmodelNotice = viewmodel.notice;
                }
                // Registering even a null field drops the listener on the previous view model's
                // field; slot 0 then reports notice changes as bit 0x1.
                updateRegistration(0, viewmodelNotice);

                if (viewmodelNotice != null) {
                    // read viewmodel.notice.get()
                    viewmodelNoticeGet = viewmodelNotice.get();
                }
            }
            if ((dirtyFlags & 0x40aL) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.title
                    viewmodelTitle = viewmodel.title;
                }
                updateRegistration(1, viewmodelTitle);

                if (viewmodelTitle != null) {
                    // read viewmodel.title.get()
                    viewmodelTitleGet = viewmodelTitle.get();
                }
            }
            if ((dirtyFlags & 0x448L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.loadingVisibility
                    viewmodelLoadingVisibility = viewmodel.getLoadingVisibility();
                }
            }
            if ((dirtyFlags & 0x418L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.toolbarVisibility
                    viewmodelToolbarVisibility = viewmodel.getToolbarVisibility();
                }
            }
            if ((dirtyFlags & 0x428L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.searchVisibility
                    viewmodelSearchVisibility = viewmodel.getSearchVisibility();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.bottomViewVisibility
                    viewmodelBottomViewVisibility = viewmodel.getBottomViewVisibility();
                }
            }
            if ((dirtyFlags & 0x488L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.visibility
                    viewmodelGetVisibility = viewmodel.getVisibility();
                }
            }
            // gatewayStatus feeds only the logo border; a null view model or field leaves the
            // status at 0.
            if ((dirtyFlags & 0x40cL) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.gatewayStatus
                    viewmodelGatewayStatus = viewmodel.gatewayStatus;
                }
                updateRegistration(2, viewmodelGatewayStatus);

                if (viewmodelGatewayStatus != null) {
                    // read viewmodel.gatewayStatus.get()
                    viewmodelGatewayStatusGet = viewmodelGatewayStatus.get();
                }

                    // read gatewayStatus == 0
                    gatewayEnabled = (viewmodelGatewayStatusGet) == (0);
                // The status sets a branch bit in the local mask: 0x4000 when it is 0, otherwise
                // 0x2000. Only 0x2000 leads to a drawable lookup.
                if((dirtyFlags & 0x40cL) != 0) {
                    if(gatewayEnabled) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
            }
            if ((dirtyFlags & 0x508L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.noticeVisibility
                    viewmodelNoticeVisibility = viewmodel.getNoticeVisibility();
                }
            }
        }
        // This runs only for a nonzero status. Status 1 picks circle_yellow, and any other value,
        // such as 2, picks circle; both are loaded through the logo border's context.
        if ((dirtyFlags & 0x2000L) != 0) {

                // read viewmodel.gatewayStatus.get() == 1
                viewmodelGatewayStatusGetInt1 = (viewmodelGatewayStatusGet) == (1);
            if((dirtyFlags & 0x2000L) != 0) {
                if(viewmodelGatewayStatusGetInt1) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x2000L) != 0) {
                if(viewmodelGatewayStatusGetInt1) {
                        // read viewmodel.gatewayStatus == 1 ? @drawable/circle_yellow : @drawable/circle
                        logoDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(layoutLogoBorder.getContext(), com.belretix.mobile.R.drawable.circle_yellow);
                }
                else {
                        // read viewmodel.gatewayStatus == 1 ? @drawable/circle_yellow : @drawable/circle
                        logoDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(layoutLogoBorder.getContext(), com.belretix.mobile.R.drawable.circle);
                }
            }
        }
        // Status 0 leaves logoDrawable null, so the border background is set to null. A null view
        // model reads as status 0 and has the same result.
        if ((dirtyFlags & 0x40cL) != 0) {

            if(gatewayEnabled) {
                logoDrawable = null;
            }
        }
        // Visibility ints from the view model go straight to setVisibility, so they must be View
        // visibility constants; with a null view model they are 0 and the views become visible.
        if ((dirtyFlags & 0x608L) != 0) {

            this.layoutBottomContainer.setVisibility(viewmodelBottomViewVisibility);
        }
        if ((dirtyFlags & 0x40cL) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.layoutLogoBorder, logoDrawable);
        }
        if ((dirtyFlags & 0x508L) != 0) {

            this.layoutNoticeBar.setVisibility(viewmodelNoticeVisibility);
        }
        if ((dirtyFlags & 0x488L) != 0) {

            // The boolean visibility of slot 6 goes through the static
            // MainViewModel.setAnimatedVisibility rather than setVisibility.
            com.belretix.mobile.features.core.main.MainViewModel.setAnimatedVisibility(this.mboundView6, viewmodelGetVisibility);
        }
        if ((dirtyFlags & 0x448L) != 0) {

            this.progressBarMain.setVisibility(viewmodelLoadingVisibility);
        }
        if ((dirtyFlags & 0x428L) != 0) {

            this.searchToolbar.setVisibility(viewmodelSearchVisibility);
        }
        // Notice and title text are applied through TextViewBindingAdapter only when their field,
        // the view model or a full rebind is dirty.
        if ((dirtyFlags & 0x409L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textNotice, viewmodelNoticeGet);
        }
        if ((dirtyFlags & 0x40aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, viewmodelTitleGet);
        }
        if ((dirtyFlags & 0x418L) != 0) {

            this.toolbar.setVisibility(viewmodelToolbarVisibility);
        }
    }
}
