/*
 * Concrete binding that pushes MainViewModel state into the activity_main views. Changes are
 * recorded as bits in mDirtyFlags: setViewmodel, invalidateAll and the observable callbacks set
 * bits and a rebind is requested, then executeBindings takes and clears the bits, reads only the
 * values whose bits are set and writes them into the matching views. Three observables are
 * registered: the notice and title ObservableFields in slots 0 and 1 and the model in slot 2.
 */
package com.belretix.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belretix.mobile.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views located by id fill slots 9 to 13 of the bindings array; slots 0 to 8 come from
        // binding tags on the other views.
        sViewsWithIds.put(R.id.layout_search, 9);
        sViewsWithIds.put(R.id.layout_app_bar, 10);
        sViewsWithIds.put(R.id.layout_logo_border, 11);
        sViewsWithIds.put(R.id.image_logo, 12);
        sViewsWithIds.put(R.id.layout_bottom, 13);
    }

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and returns an array of 14 entries, one per slot,
        // which the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots (0 notice, 1 title, 2 model); each bindings index
        // pairs a slot with its typed field, e.g. slot 12 becomes imageLogo.
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (com.google.android.material.appbar.AppBarLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (android.view.View) bindings[9]
            , (android.widget.FrameLayout) bindings[7]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.layoutBottomContainer.setTag(null);
        this.layoutMain.setTag(null);
        this.layoutNoticeBar.setTag(null);
        this.layoutRouteList.setTag(null);
        this.layoutViewContainer.setTag(null);
        this.progressBarNavigation.setTag(null);
        this.textNotice.setTag(null);
        this.textTitle.setTag(null);
        this.toolbar.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Sets the invalidate bit so the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning suffices because 0x80 is in every mask executeBindings tests; it also
                // replaces the all-ones start value of mDirtyFlags.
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
        // Returns false for any id but the viewmodel's, so a generic caller learns this layout has
        // no such variable.
        boolean variableSet = true;
        // 13: viewmodel
        if (13 == variableId) {
            setViewmodel((com.belretix.mobile.features.core.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.belretix.mobile.features.core.MainViewModel Viewmodel) {
        // Moves slot 2 to the new model and drops the listener on the previous one, so only the
        // current model's changes mark this binding dirty.
        updateRegistration(2, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x4 is in every mask, so a replaced model rebinds all views.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number picks the handler; returning true makes the base class request a rebind,
        // false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelNotice((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodel((com.belretix.mobile.features.core.MainViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelNotice(androidx.databinding.ObservableField<java.lang.String> ViewmodelNotice, int fieldId) {
        // 0: any property
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 is only in mask 0x85, so a notice change rebinds just textNotice.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTitle(androidx.databinding.ObservableField<java.lang.String> ViewmodelTitle, int fieldId) {
        // fieldId 0 means any property; bit 0x2 is only in mask 0x86, so just textTitle is
        // rebound.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodel(com.belretix.mobile.features.core.MainViewModel Viewmodel, int fieldId) {
        // Maps model property ids to bits from the closing flag mapping: 0 to 0x4 (everything), 3
        // to loadingVisibility, 14 to visibility, 7 to noticeVisibility, 1 to
        // bottomViewVisibility; other ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change arriving while views update
        // sets new bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.String viewmodelNoticeGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelNotice = null;
        java.lang.String viewmodelTitleGet = null;
        // Defaults used when the model is null or a value isn't dirty: 0 (View.VISIBLE) for int
        // visibilities, false for booleans, null for texts.
        int viewmodelLoadingVisibility = 0;
        androidx.databinding.ObservableField<java.lang.String> viewmodelTitle = null;
        boolean viewmodelBottomViewVisibility = false;
        boolean viewmodelVisibility = false;
        com.belretix.mobile.features.core.MainViewModel viewmodel = mViewmodel;
        int viewmodelNoticeVisibility = 0;

        // 0xff covers every bit in use, so a pass with no bits set reads nothing.
        if ((dirtyFlags & 0xffL) != 0) {


                // 0x85 = notice 0x1 | model 0x4 | all 0x80. Example: with only the title changed
                // the flags are 0x2, 0x2 & 0x85 is 0, and this block is skipped.
                if ((dirtyFlags & 0x85L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.notice
                            viewmodelNotice = viewmodel.notice;
                        }
                        // Re-registering slot 0 on each pass follows the model's current notice
                        // field; a null field ends observation of the old one.
                        updateRegistration(0, viewmodelNotice);


                        if ((dirtyFlags & 0x85L) != 0) {
                            if (viewmodelNotice != null) {
                                // read viewmodel.notice.get()
                                viewmodelNoticeGet = viewmodelNotice.get();
                            }
                        }
                }
                if ((dirtyFlags & 0x86L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.title
                            viewmodelTitle = viewmodel.title;
                        }
                        updateRegistration(1, viewmodelTitle);


                        if ((dirtyFlags & 0x86L) != 0) {
                            if (viewmodelTitle != null) {
                                // read viewmodel.title.get()
                                viewmodelTitleGet = viewmodelTitle.get();
                            }
                        }
                }
                // 0x8c = loadingVisibility 0x8 | model | all; the next three masks pair
                // bottomViewVisibility 0x40, visibility 0x10 and noticeVisibility 0x20 the same
                // way.
                if ((dirtyFlags & 0x8cL) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.loadingVisibility
                            viewmodelLoadingVisibility = viewmodel.getLoadingVisibility();
                        }
                }
                if ((dirtyFlags & 0xc4L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.bottomViewVisibility
                            viewmodelBottomViewVisibility = viewmodel.getBottomViewVisibility();
                        }
                }
                if ((dirtyFlags & 0x94L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.visibility
                            viewmodelVisibility = viewmodel.getVisibility();
                        }
                }
                if ((dirtyFlags & 0xa4L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.noticeVisibility
                            viewmodelNoticeVisibility = viewmodel.getNoticeVisibility();
                        }
                }
        }
        // Each write uses the same mask as its read, so a view is only set from a value computed
        // in this pass, never from an unread default.
        if ((dirtyFlags & 0xc4L) != 0) {

            com.belretix.mobile.features.core.MainViewModel.setAnimatedVisibility(this.layoutBottomContainer, viewmodelBottomViewVisibility);
        }
        if ((dirtyFlags & 0xa4L) != 0) {

            this.layoutNoticeBar.setVisibility(viewmodelNoticeVisibility);
        }
        if ((dirtyFlags & 0x94L) != 0) {

            com.belretix.mobile.features.core.MainViewModel.setAnimatedVisibility(this.layoutRouteList, viewmodelVisibility);
            com.belretix.mobile.features.core.MainViewModel.setAnimatedVisibility(this.layoutViewContainer, viewmodelVisibility);
        }
        if ((dirtyFlags & 0x8cL) != 0) {

            // The int from getLoadingVisibility goes straight to setVisibility, so it must be a
            // View visibility constant.
            this.progressBarNavigation.setVisibility(viewmodelLoadingVisibility);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textNotice, viewmodelNoticeGet);
        }
        if ((dirtyFlags & 0x86L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, viewmodelTitleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.notice
        flag 1 (0x2L): viewmodel.title
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): viewmodel.loadingVisibility
        flag 4 (0x10L): viewmodel.visibility
        flag 5 (0x20L): viewmodel.noticeVisibility
        flag 6 (0x40L): viewmodel.bottomViewVisibility
        flag 7 (0x80L): null
    flag mapping end*/
}
