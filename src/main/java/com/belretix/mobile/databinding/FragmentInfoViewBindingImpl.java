/*
 * Keeps the views of an info card form in step with an InfoViewModel's observable fields.
 * setViewmodel stores the model and registers for its property changes, and each observable field
 * the model exposes is registered under its own local slot 0–19. onFieldChange turns a change
 * notification into one bit of the shared mDirtyFlags mask and returns true so the base class
 * schedules a pass. executeBindings takes and clears that mask under the instance lock, re-reads
 * only the fields whose bits are set (or every field when the model was replaced or a full rebind
 * was asked for), derives dependent values such as the quantity color and the user-field
 * visibilities, and then writes only the affected views.
 */
package com.belretix.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belretix.mobile.R;
import com.belretix.mobile.features.info.InfoViewModel;

/**
 * Views that the superclass has fields for are handed to its constructor, and the rest are kept in
 * the mboundView fields here, so every view is reached through the one bindings array filled in
 * the public constructor.
 */
public class FragmentInfoViewBindingImpl extends FragmentInfoViewBinding {

    /**
     * Null because the layout has no included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by ID rather than by binding tag: mapBindings puts each view with one of
        // these IDs into the slot given here, so slots 20–26 hold the layouts, guideline and
        // barrier that no expression writes to.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.input_quantity, 20);
        sViewsWithIds.put(R.id.input_account, 21);
        sViewsWithIds.put(R.id.input_description, 22);
        sViewsWithIds.put(R.id.input_service_name, 23);
        sViewsWithIds.put(R.id.input_address, 24);
        sViewsWithIds.put(R.id.guideline, 25);
        sViewsWithIds.put(R.id.barrier, 26);
    }
    // views
    @NonNull
    private final com.google.android.material.card.MaterialCardView mboundView0;
    /**
     * This and the following mboundViewN fields each hold the view from slot N of the bindings
     * array, as assigned in the private constructor.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView1;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView10;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView11;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView13;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView15;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView17;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView19;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView3;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView4;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView7;

    /**
     * Scans the inflated tree once into a 27-entry array (slots 0 to 26) and passes the filled
     * array to the private constructor.
     */
    public FragmentInfoViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private FragmentInfoViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 21 is the number of observable slots this binding can listen to, matching local IDs 0–20
        // used with updateRegistration and dispatched in onFieldChange.
        super(bindingComponent, root, 21
            , (androidx.constraintlayout.widget.Barrier) bindings[26]
            , (com.google.android.material.textfield.TextInputEditText) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[25]
            , (com.google.android.material.textfield.TextInputLayout) bindings[21]
            , (com.google.android.material.textfield.TextInputLayout) bindings[24]
            , (com.google.android.material.textfield.TextInputLayout) bindings[18]
            , (com.google.android.material.textfield.TextInputLayout) bindings[22]
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[20]
            , (com.google.android.material.textfield.TextInputLayout) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputLayout) bindings[23]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (com.google.android.material.textfield.TextInputLayout) bindings[16]
            );
        // Each view located through its layout tag has that tag cleared once it is stored.
        this.editSequence.setTag(null);
        this.editSerial.setTag(null);
        this.inputComplete.setTag(null);
        this.inputNotes.setTag(null);
        this.inputSchedule.setTag(null);
        this.inputSequence.setTag(null);
        this.inputSerial.setTag(null);
        this.inputUser1.setTag(null);
        this.inputUser2.setTag(null);
        // Views the superclass has no field for are cast from their slot here; a view of another
        // type in that slot fails with ClassCastException.
        this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (com.google.android.material.textfield.TextInputEditText) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (com.google.android.material.textfield.TextInputEditText) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView13 = (com.google.android.material.textfield.TextInputEditText) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView15 = (com.google.android.material.textfield.TextInputEditText) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView17 = (com.google.android.material.textfield.TextInputEditText) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView19 = (com.google.android.material.textfield.TextInputEditText) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputEditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputEditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView7 = (com.google.android.material.textfield.TextInputEditText) bindings[7];
        this.mboundView7.setTag(null);
        // invalidateAll comes after every view is assigned, so the first pass starts from the
        // full-rebind bit with all targets in place.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces all pending bits with bit 23 alone. Every test in executeBindings uses a mask that
     * contains 0x800000, e.g. 0x800000 & 0x900001 is non-zero, so all fields are re-read and all
     * views written; assigning rather than OR-ing loses nothing because bit 23 already covers
     * every other bit.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800000L;
        }
        // requestRebind is called after the lock is released, so the lock is held only while the
        // mask is changed.
        requestRebind();
    }

    /**
     * True while any bit of mDirtyFlags is set, e.g. right after construction (0x800000), until
     * executeBindings takes the mask and resets it to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable ID 16 is accepted, the same ID setViewmodel announces through
     * notifyPropertyChanged; any other ID returns false and changes nothing. A non-null value that
     * is not an InfoViewModel fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (16 == variableId) {
            setViewmodel((InfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Order matters: updateRegistration(20, …) moves the property listener from any previous model
     * to the new one before the field is replaced, then bit 20 (0x100000) is set. Every read block
     * in executeBindings tests bit 20 through the 0x900000 part of its mask, so all fields are
     * re-read from the new model, and a null model leaves every value at its default.
     */
    @Override
    public void setViewmodel(@Nullable InfoViewModel Viewmodel) {
        updateRegistration(20, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x100000L;
        }
        // Announces the change of this binding's own property 16 and then asks for a pass through
        // the superclass method.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Dispatches by the local slot given to updateRegistration. Slots 0–19 are observable fields
     * of the model and each sets dirty bit 1 << slot, e.g. slot 5 (serial) sets 0x20; slot 20 is
     * the model itself. Returning true lets the base class schedule a pass, and an unknown slot
     * returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelSequenceEditShown((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewmodelQuantity((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewmodelWorkOrderUser2((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewmodelNotesHint((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewmodelSchedule((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewmodelSerial((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewmodelAccount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewmodelServiceName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewmodelAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewmodelSerialEditShown((androidx.databinding.ObservableBoolean) object, fieldId);
            case 10 :
                return onChangeViewmodelWorkOrder((androidx.databinding.ObservableBoolean) object, fieldId);
            case 11 :
                return onChangeViewmodelDescription((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeViewmodelSerialEditDrawable((androidx.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
            case 13 :
                return onChangeViewmodelWorkOrderUser1((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 14 :
                return onChangeViewmodelWorkOrderUser1Description((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 15 :
                return onChangeViewmodelWorkOrderUser2Description((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 16 :
                return onChangeViewmodelNotes((androidx.databinding.ObservableField<android.text.SpannableStringBuilder>) object, fieldId);
            case 17 :
                return onChangeViewmodelCompleteHint((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 18 :
                return onChangeViewmodelComplete((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 19 :
                return onChangeViewmodelSequence((androidx.databinding.ObservableInt) object, fieldId);
            case 20 :
                return onChangeViewmodel((InfoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * An ObservableBoolean, ObservableInt or ObservableField reports a value change under fieldId
     * 0, so only that ID marks bit 0 (0x1); bit 0 drives the end-icon state of inputSequence.
     */
    private boolean onChangeViewmodelSequenceEditShown(androidx.databinding.ObservableBoolean ViewmodelSequenceEditShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 1 (0x2) re-reads quantity and rewrites both the text and the text color of mboundView1.
     */
    private boolean onChangeViewmodelQuantity(androidx.databinding.ObservableInt ViewmodelQuantity, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 2 (0x4) rewrites mboundView17 and also re-reads workOrder, because the visibility of
     * inputUser2 depends on both values.
     */
    private boolean onChangeViewmodelWorkOrderUser2(androidx.databinding.ObservableField<java.lang.String> ViewmodelWorkOrderUser2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 3 (0x8) refreshes only the hint of inputNotes.
     */
    private boolean onChangeViewmodelNotesHint(androidx.databinding.ObservableField<java.lang.String> ViewmodelNotesHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 4 (0x10) rewrites the text of mboundView3.
     */
    private boolean onChangeViewmodelSchedule(androidx.databinding.ObservableField<java.lang.String> ViewmodelSchedule, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 5 (0x20) rewrites the text of editSerial.
     */
    private boolean onChangeViewmodelSerial(androidx.databinding.ObservableField<java.lang.String> ViewmodelSerial, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 6 (0x40) rewrites the text of mboundView4.
     */
    private boolean onChangeViewmodelAccount(androidx.databinding.ObservableField<java.lang.String> ViewmodelAccount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 (0x80) rewrites the text of mboundView10.
     */
    private boolean onChangeViewmodelServiceName(androidx.databinding.ObservableField<java.lang.String> ViewmodelServiceName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 8 (0x100) rewrites the text of mboundView11.
     */
    private boolean onChangeViewmodelAddress(androidx.databinding.ObservableField<java.lang.String> ViewmodelAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 9 (0x200) refreshes whether inputSerial shows its end icon.
     */
    private boolean onChangeViewmodelSerialEditShown(androidx.databinding.ObservableBoolean ViewmodelSerialEditShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 10 (0x400) changes the inputSchedule hint and both user-field visibilities, since all
     * three are chosen by workOrder.
     */
    private boolean onChangeViewmodelWorkOrder(androidx.databinding.ObservableBoolean ViewmodelWorkOrder, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 11 (0x800) rewrites the text of mboundView7.
     */
    private boolean onChangeViewmodelDescription(androidx.databinding.ObservableField<java.lang.String> ViewmodelDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 12 (0x1000) replaces the end-icon drawable of inputSerial.
     */
    private boolean onChangeViewmodelSerialEditDrawable(androidx.databinding.ObservableField<android.graphics.drawable.Drawable> ViewmodelSerialEditDrawable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 13 (0x2000) rewrites mboundView15 and re-reads workOrder, because the visibility of
     * inputUser1 depends on both.
     */
    private boolean onChangeViewmodelWorkOrderUser1(androidx.databinding.ObservableField<java.lang.String> ViewmodelWorkOrderUser1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 14 (0x4000) refreshes only the hint of inputUser1.
     */
    private boolean onChangeViewmodelWorkOrderUser1Description(androidx.databinding.ObservableField<java.lang.String> ViewmodelWorkOrderUser1Description, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 15 (0x8000) refreshes only the hint of inputUser2.
     */
    private boolean onChangeViewmodelWorkOrderUser2Description(androidx.databinding.ObservableField<java.lang.String> ViewmodelWorkOrderUser2Description, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 16 (0x10000) re-applies the notes through InfoViewModel.setColoredText on mboundView13.
     */
    private boolean onChangeViewmodelNotes(androidx.databinding.ObservableField<android.text.SpannableStringBuilder> ViewmodelNotes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 17 (0x20000) refreshes only the hint of inputComplete.
     */
    private boolean onChangeViewmodelCompleteHint(androidx.databinding.ObservableField<java.lang.String> ViewmodelCompleteHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 18 (0x40000) rewrites the text of mboundView19.
     */
    private boolean onChangeViewmodelComplete(androidx.databinding.ObservableField<java.lang.String> ViewmodelComplete, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 19 (0x80000) rewrites editSequence with the sequence number as a string.
     */
    private boolean onChangeViewmodelSequence(androidx.databinding.ObservableInt ViewmodelSequence, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * The model is itself observable. fieldId 0 sets bit 20 and re-reads everything. Property 13
     * sets bit 21, which only the 0xb00000 mask tests, so just getSerialFieldVisibility is re-read
     * and applied to inputSerial. Property 2 sets bit 22, tested only by 0xd00000, which re-reads
     * getCompletionLayoutVisibility for inputComplete. Any other property ID is ignored.
     */
    private boolean onChangeViewmodel(InfoViewModel Viewmodel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in two phases: first it reads and derives values for the dirty fields, then it writes
     * only the views whose masks match. Local dirtyFlags may gain branch bits above bit 23 during
     * the first phase, and later tests within this call read those bits.
     */
    @Override
    protected void executeBindings() {
        // The snapshot and the reset happen under one lock, so a change that lands while views are
        // being written sets fresh bits in mDirtyFlags for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start at null, false or 0 and keep that value when their block does not run; each
        // write block below tests the same mask as the block that computed its value.
        boolean viewmodelSequenceEditShownGet = false;
        androidx.databinding.ObservableInt viewmodelQuantity = null;
        android.graphics.drawable.Drawable viewmodelSerialEditDrawableGet = null;
        int colorRedColorWhiteViewmodelQuantityGetInt0 = 0;
        java.lang.String viewmodelDescriptionGet = null;
        int viewmodelSerialFieldVisibility = 0;
        androidx.databinding.ObservableField<java.lang.String> viewmodelCompleteHint = null;
        java.lang.String viewmodelNotesHintGet = null;
        int viewmodelQuantityGetInt = 0;
        java.lang.String viewmodelWorkOrderUser1DescriptionGet = null;
        java.lang.String viewmodelWorkOrderUser2Get1 = null;
        java.lang.String viewmodelWorkOrderUser1Get = null;
        java.lang.String viewmodelWorkOrderUser1Get1 = null;
        java.lang.String viewmodelSequenceGetIntToString = null;
        java.lang.String viewmodelServiceNameGet = null;
        java.lang.String viewmodelWorkOrderUser2Get = null;
        java.lang.String viewmodelCompleteGet = null;
        android.text.SpannableStringBuilder viewmodelNotesGet = null;
        int viewmodelCompletionLayoutVisibility = 0;
        java.lang.String viewmodelAddressGet = null;
        int viewmodelSequenceGetInt = 0;
        java.lang.String stringQtyWO = null;
        androidx.databinding.ObservableBoolean viewmodelSequenceEditShown = null;
        java.lang.String viewmodelScheduleGet = null;
        boolean viewmodelSerialEditShownGet = false;
        androidx.databinding.ObservableField<java.lang.String> viewmodelAccount = null;
        java.lang.String viewmodelWorkOrderUser2DescriptionGet = null;
        boolean viewmodelQuantityGetInt1 = false;
        androidx.databinding.ObservableBoolean viewmodelSerialEditShown = null;
        java.lang.String viewmodelQuantityGetIntToString = null;
        boolean viewmodelWorkOrderGet = false;
        androidx.databinding.ObservableField<java.lang.String> viewmodelSchedule = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelSerial = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelComplete = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelWorkOrderUser2 = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelWorkOrderUser1 = null;
        java.lang.String viewmodelSerialGet = null;
        androidx.databinding.ObservableField<android.text.SpannableStringBuilder> viewmodelNotes = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelServiceName = null;
        androidx.databinding.ObservableInt viewmodelSequence = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelNotesHint = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelDescription = null;
        androidx.databinding.ObservableField<android.graphics.drawable.Drawable> viewmodelSerialEditDrawable = null;
        java.lang.String viewmodelCompleteHintGet = null;
        java.lang.String viewmodelAccountGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelWorkOrderUser1Description = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelAddress = null;
        androidx.databinding.ObservableBoolean viewmodelWorkOrder = null;
        InfoViewModel viewmodel = mViewmodel;
        androidx.databinding.ObservableField<java.lang.String> viewmodelWorkOrderUser2Description = null;
        boolean viewmodelWorkOrderUser2NotEmpty = false;
        boolean viewmodelWorkOrderUser1NotEmpty = false;
        boolean viewmodelWorkOrderViewmodelWorkOrderUser2NotEmpty = false;
        boolean viewmodelWorkOrderViewmodelWorkOrderUser1NotEmpty = false;
        int viewmodelWorkOrderUser2Visibility = 0;
        int viewmodelWorkOrderUser1Visibility = 0;

        // Bits 0–23 are the bits the change handlers and invalidateAll can set; when none is set,
        // every read is skipped.
        if ((dirtyFlags & 0xffffffL) != 0) {


            // Each read block tests its own field bit plus 0x900000 (bit 23 full rebind, bit 20
            // new model); e.g. 0x900001 runs on a sequenceEditShown change, a new model or
            // invalidateAll.
            if ((dirtyFlags & 0x900001L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.sequenceEditShown
                        viewmodelSequenceEditShown = viewmodel.sequenceEditShown;
                    }
                    // Registering slot 0 with whatever observable the current model holds moves
                    // the listener when the model, and so the observable, has been replaced.
                    updateRegistration(0, viewmodelSequenceEditShown);


                    // With no model or no observable, the value stays false.
                    if (viewmodelSequenceEditShown != null) {
                        // read viewmodel.sequenceEditShown.get()
                        viewmodelSequenceEditShownGet = viewmodelSequenceEditShown.get();
                    }
            }
            // Quantity drives both text and color of mboundView1: 3 gives "3" in red because 3 >
            // 1, while 1 or 0 gives white. With no model or observable the value stays 0, so the
            // text is "0" and the color white.
            if ((dirtyFlags & 0x900002L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.quantity
                        viewmodelQuantity = viewmodel.quantity;
                    }
                    updateRegistration(1, viewmodelQuantity);


                    if (viewmodelQuantity != null) {
                        // read viewmodel.quantity.get()
                        viewmodelQuantityGetInt = viewmodelQuantity.get();
                    }


                    // read viewmodel.quantity.get() > 1
                    viewmodelQuantityGetInt1 = (viewmodelQuantityGetInt) > (1);
                if((dirtyFlags & 0x900002L) != 0) {
                    if(viewmodelQuantityGetInt1) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }


                    // read viewmodel.quantity.get() > 1 ? @color/red : @color/white
                    colorRedColorWhiteViewmodelQuantityGetInt0 = ((viewmodelQuantityGetInt1) ? (getColorFromResource(mboundView1, R.color.red)) : (getColorFromResource(mboundView1, R.color.white)));


                    // read String.valueOf(viewmodel.quantity.get())
                    viewmodelQuantityGetIntToString = java.lang.String.valueOf(viewmodelQuantityGetInt);
            }
            // The value read here is written to mboundView17 and is also the starting value for
            // the emptiness check further down.
            if ((dirtyFlags & 0x900004L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.workOrderUser2
                        viewmodelWorkOrderUser2 = viewmodel.workOrderUser2;
                    }
                    updateRegistration(2, viewmodelWorkOrderUser2);


                    if (viewmodelWorkOrderUser2 != null) {
                        // read viewmodel.workOrderUser2.get()
                        viewmodelWorkOrderUser2Get = viewmodelWorkOrderUser2.get();
                    }
            }
            // Hint text for inputNotes; null when there is no model or observable.
            if ((dirtyFlags & 0x900008L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.notesHint
                        viewmodelNotesHint = viewmodel.notesHint;
                    }
                    updateRegistration(3, viewmodelNotesHint);


                    if (viewmodelNotesHint != null) {
                        // read viewmodel.notesHint.get()
                        viewmodelNotesHintGet = viewmodelNotesHint.get();
                    }
            }
            if ((dirtyFlags & 0x900010L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.schedule
                        viewmodelSchedule = viewmodel.schedule;
                    }
                    updateRegistration(4, viewmodelSchedule);


                    if (viewmodelSchedule != null) {
                        // read viewmodel.schedule.get()
                        viewmodelScheduleGet = viewmodelSchedule.get();
                    }
            }
            if ((dirtyFlags & 0x900020L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.serial
                        viewmodelSerial = viewmodel.serial;
                    }
                    updateRegistration(5, viewmodelSerial);


                    if (viewmodelSerial != null) {
                        // read viewmodel.serial.get()
                        viewmodelSerialGet = viewmodelSerial.get();
                    }
            }
            // Account text for mboundView4; null when there is no model or observable.
            if ((dirtyFlags & 0x900040L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.account
                        viewmodelAccount = viewmodel.account;
                    }
                    updateRegistration(6, viewmodelAccount);


                    if (viewmodelAccount != null) {
                        // read viewmodel.account.get()
                        viewmodelAccountGet = viewmodelAccount.get();
                    }
            }
            if ((dirtyFlags & 0x900080L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.serviceName
                        viewmodelServiceName = viewmodel.serviceName;
                    }
                    updateRegistration(7, viewmodelServiceName);


                    if (viewmodelServiceName != null) {
                        // read viewmodel.serviceName.get()
                        viewmodelServiceNameGet = viewmodelServiceName.get();
                    }
            }
            if ((dirtyFlags & 0x900100L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.address
                        viewmodelAddress = viewmodel.address;
                    }
                    updateRegistration(8, viewmodelAddress);


                    if (viewmodelAddress != null) {
                        // read viewmodel.address.get()
                        viewmodelAddressGet = viewmodelAddress.get();
                    }
            }
            // Plain getter on the model rather than an observable field, so it is refreshed only
            // through bits 23, 21 and 20 (mask 0xb00000); bit 21 comes from the model reporting
            // property 13.
            if ((dirtyFlags & 0xb00000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.getSerialFieldVisibility()
                        viewmodelSerialFieldVisibility = viewmodel.getSerialFieldVisibility();
                    }
            }
            // Drives whether inputSerial shows its end icon, applied through
            // InfoViewModel.setEndIconShow.
            if ((dirtyFlags & 0x900200L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.serialEditShown
                        viewmodelSerialEditShown = viewmodel.serialEditShown;
                    }
                    updateRegistration(9, viewmodelSerialEditShown);


                    if (viewmodelSerialEditShown != null) {
                        // read viewmodel.serialEditShown.get()
                        viewmodelSerialEditShownGet = viewmodelSerialEditShown.get();
                    }
            }
            // workOrder is read when workOrder itself, workOrderUser1 (bit 13) or workOrderUser2
            // (bit 2) changes, because each user-field visibility depends on workOrder as well as
            // on that string.
            if ((dirtyFlags & 0x902404L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.workOrder
                        viewmodelWorkOrder = viewmodel.workOrder;
                    }
                    updateRegistration(10, viewmodelWorkOrder);


                    if (viewmodelWorkOrder != null) {
                        // read viewmodel.workOrder.get()
                        viewmodelWorkOrderGet = viewmodelWorkOrder.get();
                    }
                if((dirtyFlags & 0x900400L) != 0) {
                    if(viewmodelWorkOrderGet) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                // When workOrder is true, bit 33 tells the block further down to re-read
                // workOrderUser2 for the emptiness check; when false that block is skipped and
                // inputUser2 ends up GONE.
                if((dirtyFlags & 0x900404L) != 0) {
                    if(viewmodelWorkOrderGet) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }
                // Same rule for the first user field: a true workOrder sets bit 35, which enables
                // the workOrderUser1 emptiness check.
                if((dirtyFlags & 0x902400L) != 0) {
                    if(viewmodelWorkOrderGet) {
                            dirtyFlags |= 0x800000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000L;
                    }
                }
                // Resources come from the inputSchedule view; true picks qtyWO, false picks
                // qtySched.
                if((dirtyFlags & 0x900400L) != 0) {

                        // read viewmodel.workOrder.get() ? @string/qtyWO : @string/qtySched
                        stringQtyWO = ((viewmodelWorkOrderGet) ? (inputSchedule.getResources().getString(R.string.qtyWO)) : (inputSchedule.getResources().getString(R.string.qtySched)));
                }
            }
            if ((dirtyFlags & 0x900800L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.description
                        viewmodelDescription = viewmodel.description;
                    }
                    updateRegistration(11, viewmodelDescription);


                    if (viewmodelDescription != null) {
                        // read viewmodel.description.get()
                        viewmodelDescriptionGet = viewmodelDescription.get();
                    }
            }
            // The drawable may be null, which is passed straight on to setEndIconDrawable.
            if ((dirtyFlags & 0x901000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.serialEditDrawable
                        viewmodelSerialEditDrawable = viewmodel.serialEditDrawable;
                    }
                    updateRegistration(12, viewmodelSerialEditDrawable);


                    if (viewmodelSerialEditDrawable != null) {
                        // read viewmodel.serialEditDrawable.get()
                        viewmodelSerialEditDrawableGet = viewmodelSerialEditDrawable.get();
                    }
            }
            // Read for mboundView15 and as the starting value for the workOrderUser1 emptiness
            // check.
            if ((dirtyFlags & 0x902000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.workOrderUser1
                        viewmodelWorkOrderUser1 = viewmodel.workOrderUser1;
                    }
                    updateRegistration(13, viewmodelWorkOrderUser1);


                    if (viewmodelWorkOrderUser1 != null) {
                        // read viewmodel.workOrderUser1.get()
                        viewmodelWorkOrderUser1Get = viewmodelWorkOrderUser1.get();
                    }
            }
            // Hint for inputUser1; the second user field has its own description below.
            if ((dirtyFlags & 0x904000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.workOrderUser1Description
                        viewmodelWorkOrderUser1Description = viewmodel.workOrderUser1Description;
                    }
                    updateRegistration(14, viewmodelWorkOrderUser1Description);


                    if (viewmodelWorkOrderUser1Description != null) {
                        // read viewmodel.workOrderUser1Description.get()
                        viewmodelWorkOrderUser1DescriptionGet = viewmodelWorkOrderUser1Description.get();
                    }
            }
            if ((dirtyFlags & 0x908000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.workOrderUser2Description
                        viewmodelWorkOrderUser2Description = viewmodel.workOrderUser2Description;
                    }
                    updateRegistration(15, viewmodelWorkOrderUser2Description);


                    if (viewmodelWorkOrderUser2Description != null) {
                        // read viewmodel.workOrderUser2Description.get()
                        viewmodelWorkOrderUser2DescriptionGet = viewmodelWorkOrderUser2Description.get();
                    }
            }
            // Plain getter refreshed only through bits 23, 22 and 20 (mask 0xd00000); bit 22 comes
            // from the model reporting property 2.
            if ((dirtyFlags & 0xd00000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.getCompletionLayoutVisibility()
                        viewmodelCompletionLayoutVisibility = viewmodel.getCompletionLayoutVisibility();
                    }
            }
            // The SpannableStringBuilder is handed as is to InfoViewModel.setColoredText.
            if ((dirtyFlags & 0x910000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.notes
                        viewmodelNotes = viewmodel.notes;
                    }
                    updateRegistration(16, viewmodelNotes);


                    if (viewmodelNotes != null) {
                        // read viewmodel.notes.get()
                        viewmodelNotesGet = viewmodelNotes.get();
                    }
            }
            if ((dirtyFlags & 0x920000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.completeHint
                        viewmodelCompleteHint = viewmodel.completeHint;
                    }
                    updateRegistration(17, viewmodelCompleteHint);


                    if (viewmodelCompleteHint != null) {
                        // read viewmodel.completeHint.get()
                        viewmodelCompleteHintGet = viewmodelCompleteHint.get();
                    }
            }
            if ((dirtyFlags & 0x940000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.complete
                        viewmodelComplete = viewmodel.complete;
                    }
                    updateRegistration(18, viewmodelComplete);


                    if (viewmodelComplete != null) {
                        // read viewmodel.complete.get()
                        viewmodelCompleteGet = viewmodelComplete.get();
                    }
            }
            // With no model or observable the value stays 0 and the text "0"; e.g. sequence 12
            // becomes "12".
            if ((dirtyFlags & 0x980000L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.sequence
                        viewmodelSequence = viewmodel.sequence;
                    }
                    updateRegistration(19, viewmodelSequence);


                    if (viewmodelSequence != null) {
                        // read viewmodel.sequence.get()
                        viewmodelSequenceGetInt = viewmodelSequence.get();
                    }


                    // read String.valueOf(viewmodel.sequence.get())
                    viewmodelSequenceGetIntToString = java.lang.String.valueOf(viewmodelSequenceGetInt);
            }
            // Runs only when workOrder was true. It starts from the value read above and re-reads
            // it from the observable when one exists. A null string counts as non-empty, because
            // the ternary yields false and is negated; "" gives false and "A" gives true.
            if ((dirtyFlags & 0x200000000L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.workOrderUser2
                        viewmodelWorkOrderUser2 = viewmodel.workOrderUser2;
                    }
                    updateRegistration(2, viewmodelWorkOrderUser2);


                    viewmodelWorkOrderUser2Get1 = viewmodelWorkOrderUser2Get;
                    if (viewmodelWorkOrderUser2 != null) {
                        // read viewmodel.workOrderUser2.get()
                        viewmodelWorkOrderUser2Get1 = viewmodelWorkOrderUser2.get();
                    }


                    // read !viewmodel.workOrderUser2.get().equalsIgnoreCase("")
                    viewmodelWorkOrderUser2NotEmpty = !(((viewmodelWorkOrderUser2Get1) != null) ? (viewmodelWorkOrderUser2Get1.equalsIgnoreCase("")) : false);
            }
            // Same check for the first user field; a null string again counts as non-empty.
            if ((dirtyFlags & 0x800000000L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.workOrderUser1
                        viewmodelWorkOrderUser1 = viewmodel.workOrderUser1;
                    }
                    updateRegistration(13, viewmodelWorkOrderUser1);


                    viewmodelWorkOrderUser1Get1 = viewmodelWorkOrderUser1Get;
                    if (viewmodelWorkOrderUser1 != null) {
                        // read viewmodel.workOrderUser1.get()
                        viewmodelWorkOrderUser1Get1 = viewmodelWorkOrderUser1.get();
                    }


                    // read !viewmodel.workOrderUser1.get().equalsIgnoreCase("")
                    viewmodelWorkOrderUser1NotEmpty = !(((viewmodelWorkOrderUser1Get1) != null) ? (viewmodelWorkOrderUser1Get1.equalsIgnoreCase("")) : false);
            }
            // Visibility of inputUser2: workOrder true with "A" gives VISIBLE, workOrder true with
            // "" gives GONE, and workOrder false gives GONE whatever the string, since the result
            // of the check is not used then.
            if ((dirtyFlags & 0x900404L) != 0) {


                    // read viewmodel.workOrder ? !viewmodel.workOrderUser2.get().equalsIgnoreCase("") : false
                    viewmodelWorkOrderViewmodelWorkOrderUser2NotEmpty = ((viewmodelWorkOrderGet) ? (viewmodelWorkOrderUser2NotEmpty) : (false));
                if((dirtyFlags & 0x900404L) != 0) {
                    if(viewmodelWorkOrderViewmodelWorkOrderUser2NotEmpty) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }


                    // read (viewmodel.workOrder ? !viewmodel.workOrderUser2.get().equalsIgnoreCase("") : false) ? View.VISIBLE : View.GONE
                    viewmodelWorkOrderUser2Visibility = ((viewmodelWorkOrderViewmodelWorkOrderUser2NotEmpty) ? (View.VISIBLE) : (View.GONE));
            }
            // Same rule for inputUser1: visible only when workOrder is true and workOrderUser1 is
            // not the empty string.
            if ((dirtyFlags & 0x902400L) != 0) {


                    // read viewmodel.workOrder ? !viewmodel.workOrderUser1.get().equalsIgnoreCase("") : false
                    viewmodelWorkOrderViewmodelWorkOrderUser1NotEmpty = ((viewmodelWorkOrderGet) ? (viewmodelWorkOrderUser1NotEmpty) : (false));
                if((dirtyFlags & 0x902400L) != 0) {
                    if(viewmodelWorkOrderViewmodelWorkOrderUser1NotEmpty) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }


                    // read (viewmodel.workOrder ? !viewmodel.workOrderUser1.get().equalsIgnoreCase("") : false) ? View.VISIBLE : View.GONE
                    viewmodelWorkOrderUser1Visibility = ((viewmodelWorkOrderViewmodelWorkOrderUser1NotEmpty) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // Write phase: each view is updated only when its mask matches, so an unchanged view is
        // not touched.
        if ((dirtyFlags & 0x900400L) != 0) {

                this.inputSchedule.setHint(stringQtyWO);
        }
        if ((dirtyFlags & 0x900080L) != 0) {

            // Text goes through TextViewBindingAdapter.setText rather than setText directly, for
            // every text field in this phase.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, viewmodelServiceNameGet);
        }
        if ((dirtyFlags & 0x900100L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, viewmodelAddressGet);
        }
        if ((dirtyFlags & 0x902000L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView15, viewmodelWorkOrderUser1Get);
        }
        if ((dirtyFlags & 0x900004L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView17, viewmodelWorkOrderUser2Get);
        }
        if ((dirtyFlags & 0x940000L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView19, viewmodelCompleteGet);
        }
        if ((dirtyFlags & 0x900010L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewmodelScheduleGet);
        }
        if ((dirtyFlags & 0x900040L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewmodelAccountGet);
        }
        if ((dirtyFlags & 0x900800L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewmodelDescriptionGet);
        }
        if ((dirtyFlags & 0x980000L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editSequence, viewmodelSequenceGetIntToString);
        }
        if ((dirtyFlags & 0x900020L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editSerial, viewmodelSerialGet);
        }
        if ((dirtyFlags & 0x920000L) != 0) {

            this.inputComplete.setHint(viewmodelCompleteHintGet);
        }
        // Visibility from the model's getter, refreshed on bit 22, bit 20 or a full rebind.
        if ((dirtyFlags & 0xd00000L) != 0) {

            this.inputComplete.setVisibility(viewmodelCompletionLayoutVisibility);
        }
        if ((dirtyFlags & 0x900008L) != 0) {

            this.inputNotes.setHint(viewmodelNotesHintGet);
        }
        if ((dirtyFlags & 0x900001L) != 0) {

            // The shown state of the end icon is applied through the model's static helper rather
            // than a setter on the layout.
            InfoViewModel.setEndIconShow(this.inputSequence, viewmodelSequenceEditShownGet);
        }
        // Visibility from getSerialFieldVisibility, refreshed on bit 21, bit 20 or a full rebind.
        if ((dirtyFlags & 0xb00000L) != 0) {

            this.inputSerial.setVisibility(viewmodelSerialFieldVisibility);
        }
        if ((dirtyFlags & 0x901000L) != 0) {

            this.inputSerial.setEndIconDrawable(viewmodelSerialEditDrawableGet);
        }
        if ((dirtyFlags & 0x900200L) != 0) {

            InfoViewModel.setEndIconShow(this.inputSerial, viewmodelSerialEditShownGet);
        }
        if ((dirtyFlags & 0x904000L) != 0) {

            this.inputUser1.setHint(viewmodelWorkOrderUser1DescriptionGet);
        }
        // Combined result of workOrder and the workOrderUser1 emptiness check.
        if ((dirtyFlags & 0x902400L) != 0) {

            this.inputUser1.setVisibility(viewmodelWorkOrderUser1Visibility);
        }
        if ((dirtyFlags & 0x908000L) != 0) {

            this.inputUser2.setHint(viewmodelWorkOrderUser2DescriptionGet);
        }
        // Combined result of workOrder and the workOrderUser2 emptiness check.
        if ((dirtyFlags & 0x900404L) != 0) {

            this.inputUser2.setVisibility(viewmodelWorkOrderUser2Visibility);
        }
        if ((dirtyFlags & 0x900002L) != 0) {

            // Text and color come from the same quantity read, so they always change together.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewmodelQuantityGetIntToString);
            this.mboundView1.setTextColor(colorRedColorWhiteViewmodelQuantityGetInt0);
        }
        if ((dirtyFlags & 0x910000L) != 0) {

            // Notes are applied through the model's static setColoredText with the builder read
            // above, which may be null.
            InfoViewModel.setColoredText(this.mboundView13, viewmodelNotesGet);
        }
    }
    // dirty flag: bits 0-19 are the view model's observable fields, bit 20 the view model,
    // bits 21-22 its bindable properties, bit 23 a full rebind; higher bits pick conditional branches
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
