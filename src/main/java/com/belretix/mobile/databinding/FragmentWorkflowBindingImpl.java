/*
 * Keeps the five workflow buttons of a card layout in step with the observable fields of a
 * WorkflowViewModel. Each observable the view model exposes gets its own registration slot and
 * dirty bit, and a change notification sets that bit. The next executeBindings pass reads only the
 * fields whose bits are set and pushes their values into button text, enabled state or background
 * tint. Setting a new view model or invalidating marks every group at once, so all values are
 * reread and every listener moves to the current objects. Bit updates happen under the instance
 * lock, while reading and applying values happens outside it.
 */
package com.belretix.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public class FragmentWorkflowBindingImpl extends FragmentWorkflowBinding {

    /**
     * Both are left null, so mapBindings gets no included layouts and no id table; all six views
     * are found by their binding tags.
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
     * Root card of the layout, at index 0 of the bindings array. It is kept here only so its tag
     * can be cleared.
     */
    @NonNull
    private final MaterialCardView mboundView0;

    public FragmentWorkflowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings scans root for six tagged views and returns them in an array indexed by tag
        // number, which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentWorkflowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 12 matches registration slots 0 to 11 used in onFieldChange.
        // The array order differs from the parameter order: index 1 is the progress button, and
        // indexes 2 to 5 are note, service, hold and skip. Reordering either side swaps buttons.
        super(bindingComponent, root, 12
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            );
        // The tags that located the views are cleared once the views are captured, so the tags do
        // not remain on the views.
        this.buttonAddNote.setTag(null);
        this.buttonAddService.setTag(null);
        this.buttonHold.setTag(null);
        this.buttonProgress.setTag(null);
        this.buttonSkip.setTag(null);
        this.mboundView0 = (MaterialCardView) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that a later bind on the same view can find it.
        setRootTag(root);
        // Forces a complete first pass (see invalidateAll). It also replaces the all-ones start
        // value of mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 12 (0x1000) is part of every mask in executeBindings, so the next pass
                // rereads every field. The value overwrites any bits already set rather than
                // adding to them, because the full pass covers those bits too.
                mDirtyFlags = 0x1000L;
        }
        // Schedules executeBindings rather than running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A set bit means a change has been recorded but executeBindings has not yet applied
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 16 is handled. Other ids return false, telling the caller the variable
        // does not belong to this layout. Passing an object of another type with id 16 throws
        // ClassCastException at the cast.
        if (16 == variableId) {
            setViewmodel((com.belretix.mobile.features.workflow.WorkflowViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.belretix.mobile.features.workflow.WorkflowViewModel Viewmodel) {
        // Slot 11 now observes the new view model and the listener on the previous one is dropped,
        // so the old model's later notifications no longer reach this binding. Passing null only
        // clears the slot.
        updateRegistration(11, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 11 (0x800) is in every mask, so a new view model triggers a full reread. That
            // reread also moves slots 0 to 10 onto the new model's fields.
            mDirtyFlags |= 0x800L;
        }
        // Notifies observers of this binding that its view model property changed, then queues a
        // rebind.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, and each slot sets the
        // dirty bit 1 shifted left by that number; for example, slot 5 (skipTint) sets 0x20.
        // Returning true makes the base class request a rebind. An unknown slot returns false, and
        // nothing is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelHoldEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewmodelServiceEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewmodelService((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewmodelProgress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewmodelSkip((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewmodelSkipTint((androidx.databinding.ObservableInt) object, fieldId);
            case 6 :
                return onChangeViewmodelProgressEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewmodelHold((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewmodelNoteEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 9 :
                return onChangeViewmodelProgressTint((androidx.databinding.ObservableInt) object, fieldId);
            case 10 :
                return onChangeViewmodelNote((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeViewmodel((com.belretix.mobile.features.workflow.WorkflowViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelHoldEnabled(androidx.databinding.ObservableBoolean ViewmodelHoldEnabled, int fieldId) {
        // Only field id 0, the whole-object change an observable reports when its value is set,
        // marks the bit; any other id is ignored. Each handler below follows the same pattern with
        // its own bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelServiceEnabled(androidx.databinding.ObservableBoolean ViewmodelServiceEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelService(androidx.databinding.ObservableField<java.lang.String> ViewmodelService, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelProgress(androidx.databinding.ObservableField<java.lang.String> ViewmodelProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSkip(androidx.databinding.ObservableField<java.lang.String> ViewmodelSkip, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSkipTint(androidx.databinding.ObservableInt ViewmodelSkipTint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelProgressEnabled(androidx.databinding.ObservableBoolean ViewmodelProgressEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelHold(androidx.databinding.ObservableField<java.lang.String> ViewmodelHold, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelNoteEnabled(androidx.databinding.ObservableBoolean ViewmodelNoteEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelProgressTint(androidx.databinding.ObservableInt ViewmodelProgressTint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelNote(androidx.databinding.ObservableField<java.lang.String> ViewmodelNote, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodel(com.belretix.mobile.features.workflow.WorkflowViewModel Viewmodel, int fieldId) {
        // For the view model itself, only a whole-object notification marks bit 11. A single named
        // property reported with a non-zero id is ignored, because the view model's observable
        // fields are watched through their own slots.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared in one locked step. A change that arrives while the
            // values below are being applied therefore sets fresh bits and gets its own later pass
            // instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the view model or one of its fields is null: buttons end up
        // disabled, with null text and a tint of 0.
        boolean viewmodelServiceEnabledGet = false;
        int viewmodelProgressTintGet = 0;
        java.lang.String viewmodelServiceGet = null;
        boolean viewmodelHoldEnabledGet = false;
        boolean viewmodelNoteEnabledGet = false;
        java.lang.String viewmodelNoteGet = null;
        java.lang.String viewmodelHoldGet = null;
        int viewmodelSkipTintGet = 0;
        boolean viewmodelProgressEnabledGet = false;
        java.lang.String viewmodelProgressGet = null;
        java.lang.String viewmodelSkipGet = null;
        // The view model is read once, so the whole pass works on a single view model even if
        // setViewmodel runs in the meantime.
        com.belretix.mobile.features.workflow.WorkflowViewModel viewmodel = mViewmodel;
        androidx.databinding.ObservableBoolean viewmodelHoldEnabled = null;
        androidx.databinding.ObservableBoolean viewmodelServiceEnabled = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelService = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelProgress = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelSkip = null;
        androidx.databinding.ObservableInt viewmodelSkipTint = null;
        androidx.databinding.ObservableBoolean viewmodelProgressEnabled = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelHold = null;
        androidx.databinding.ObservableBoolean viewmodelNoteEnabled = null;
        androidx.databinding.ObservableInt viewmodelProgressTint = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelNote = null;

        // 0x1fff covers bits 0 to 12, which are all the defined flags. With none set, the read
        // phase is skipped, and because every apply mask lies within 0x1fff, no view is touched.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each block's mask is its own bit plus 0x1800 (bits 11 and 12). For example,
            // holdEnabled.set(false) sets only 0x1, so just this block and the matching setEnabled
            // on buttonHold run. A new view model sets 0x800, which runs all eleven blocks.
            if ((dirtyFlags & 0x1801L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.holdEnabled
                        viewmodelHoldEnabled = viewmodel.holdEnabled;
                    }
                    // Registering even when the field is null detaches slot 0 from the previous
                    // view model's observable. The value is then read only if an observable
                    // exists.
                    updateRegistration(0, viewmodelHoldEnabled);


                    if (viewmodelHoldEnabled != null) {
                        // read viewmodel.holdEnabled.get()
                        viewmodelHoldEnabledGet = viewmodelHoldEnabled.get();
                    }
            }
            if ((dirtyFlags & 0x1802L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.serviceEnabled
                        viewmodelServiceEnabled = viewmodel.serviceEnabled;
                    }
                    updateRegistration(1, viewmodelServiceEnabled);


                    if (viewmodelServiceEnabled != null) {
                        // read viewmodel.serviceEnabled.get()
                        viewmodelServiceEnabledGet = viewmodelServiceEnabled.get();
                    }
            }
            if ((dirtyFlags & 0x1804L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.service
                        viewmodelService = viewmodel.service;
                    }
                    updateRegistration(2, viewmodelService);


                    if (viewmodelService != null) {
                        // read viewmodel.service.get()
                        viewmodelServiceGet = viewmodelService.get();
                    }
            }
            if ((dirtyFlags & 0x1808L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.progress
                        viewmodelProgress = viewmodel.progress;
                    }
                    updateRegistration(3, viewmodelProgress);


                    if (viewmodelProgress != null) {
                        // read viewmodel.progress.get()
                        viewmodelProgressGet = viewmodelProgress.get();
                    }
            }
            if ((dirtyFlags & 0x1810L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.skip
                        viewmodelSkip = viewmodel.skip;
                    }
                    updateRegistration(4, viewmodelSkip);


                    if (viewmodelSkip != null) {
                        // read viewmodel.skip.get()
                        viewmodelSkipGet = viewmodelSkip.get();
                    }
            }
            if ((dirtyFlags & 0x1820L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.skipTint
                        viewmodelSkipTint = viewmodel.skipTint;
                    }
                    updateRegistration(5, viewmodelSkipTint);


                    if (viewmodelSkipTint != null) {
                        // read viewmodel.skipTint.get()
                        viewmodelSkipTintGet = viewmodelSkipTint.get();
                    }
            }
            if ((dirtyFlags & 0x1840L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.progressEnabled
                        viewmodelProgressEnabled = viewmodel.progressEnabled;
                    }
                    updateRegistration(6, viewmodelProgressEnabled);


                    if (viewmodelProgressEnabled != null) {
                        // read viewmodel.progressEnabled.get()
                        viewmodelProgressEnabledGet = viewmodelProgressEnabled.get();
                    }
            }
            if ((dirtyFlags & 0x1880L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.hold
                        viewmodelHold = viewmodel.hold;
                    }
                    updateRegistration(7, viewmodelHold);


                    if (viewmodelHold != null) {
                        // read viewmodel.hold.get()
                        viewmodelHoldGet = viewmodelHold.get();
                    }
            }
            if ((dirtyFlags & 0x1900L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.noteEnabled
                        viewmodelNoteEnabled = viewmodel.noteEnabled;
                    }
                    updateRegistration(8, viewmodelNoteEnabled);


                    if (viewmodelNoteEnabled != null) {
                        // read viewmodel.noteEnabled.get()
                        viewmodelNoteEnabledGet = viewmodelNoteEnabled.get();
                    }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.progressTint
                        viewmodelProgressTint = viewmodel.progressTint;
                    }
                    updateRegistration(9, viewmodelProgressTint);


                    if (viewmodelProgressTint != null) {
                        // read viewmodel.progressTint.get()
                        viewmodelProgressTintGet = viewmodelProgressTint.get();
                    }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.note
                        viewmodelNote = viewmodel.note;
                    }
                    updateRegistration(10, viewmodelNote);


                    if (viewmodelNote != null) {
                        // read viewmodel.note.get()
                        viewmodelNoteGet = viewmodelNote.get();
                    }
            }
        }
        // The apply masks repeat the read masks, so each view property is written only in a pass
        // that also read its value. Values not read in this pass keep their defaults, and their
        // views are not written.
        if ((dirtyFlags & 0x1900L) != 0) {

            this.buttonAddNote.setEnabled(viewmodelNoteEnabledGet);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonAddNote, viewmodelNoteGet);
        }
        if ((dirtyFlags & 0x1802L) != 0) {

            this.buttonAddService.setEnabled(viewmodelServiceEnabledGet);
        }
        if ((dirtyFlags & 0x1804L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonAddService, viewmodelServiceGet);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            this.buttonHold.setEnabled(viewmodelHoldEnabledGet);
        }
        if ((dirtyFlags & 0x1880L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonHold, viewmodelHoldGet);
        }
        if ((dirtyFlags & 0x1840L) != 0) {

            this.buttonProgress.setEnabled(viewmodelProgressEnabledGet);
        }
        if ((dirtyFlags & 0x1808L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonProgress, viewmodelProgressGet);
        }
        // Both tints go through the view model's static setBackgroundTint with the raw int from
        // the observable. A tint of 0 is passed when the tint field or the view model is null.
        if ((dirtyFlags & 0x1a00L) != 0) {

            com.belretix.mobile.features.workflow.WorkflowViewModel.setBackgroundTint(this.buttonProgress, viewmodelProgressTintGet);
        }
        if ((dirtyFlags & 0x1810L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonSkip, viewmodelSkipGet);
        }
        if ((dirtyFlags & 0x1820L) != 0) {

            com.belretix.mobile.features.workflow.WorkflowViewModel.setBackgroundTint(this.buttonSkip, viewmodelSkipTintGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.holdEnabled
        flag 1 (0x2L): viewmodel.serviceEnabled
        flag 2 (0x4L): viewmodel.service
        flag 3 (0x8L): viewmodel.progress
        flag 4 (0x10L): viewmodel.skip
        flag 5 (0x20L): viewmodel.skipTint
        flag 6 (0x40L): viewmodel.progressEnabled
        flag 7 (0x80L): viewmodel.hold
        flag 8 (0x100L): viewmodel.noteEnabled
        flag 9 (0x200L): viewmodel.progressTint
        flag 10 (0x400L): viewmodel.note
        flag 11 (0x800L): viewmodel
        flag 12 (0x1000L): null
    flag mapping end*/
}
