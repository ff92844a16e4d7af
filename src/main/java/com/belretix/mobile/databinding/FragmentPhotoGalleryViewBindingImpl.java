/*
 * Drives a camera-and-gallery screen from a PhotoGalleryViewModel. setViewmodel and the listeners
 * on five ObservableBoolean fields set bits in mDirtyFlags, and requestRebind schedules
 * executeBindings. That pass takes and clears the bits under the object lock and reads only the
 * view-model values whose masks are hit. It then combines takePictureEnabled, switchEnabled,
 * isStopped, isViewingPicture and flashEnabled into visibility and enabled states for the buttons,
 * camera, image view and gallery. Bits above 0x40 are set only on the pass's local copy, to record
 * which branch each condition took.
 */
package com.belretix.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belretix.mobile.R;

public class FragmentPhotoGalleryViewBindingImpl extends FragmentPhotoGalleryViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The two guidelines carry no expressions, so they are found by id rather than by tag and
        // land in binding slots 9 and 10; that is why mapBindings below needs 11 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_left, 9);
        sViewsWithIds.put(R.id.guideline_right, 10);
    }
    @NonNull
    private final com.google.android.material.card.MaterialCardView mboundView0;

    public FragmentPhotoGalleryViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated hierarchy and returns an 11-entry array indexed as the
        // casts in the private constructor expect: 0 is the root card, 1–8 the bound views, 9–10
        // the guidelines.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentPhotoGalleryViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots (0–5) that updateRegistration and onFieldChange
        // use: five ObservableBoolean fields plus the view model itself.
        super(bindingComponent, root, 6
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (android.widget.Button) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.otaliastudios.cameraview.CameraView) bindings[3]
            , (android.widget.Gallery) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            );
        // The tags were only needed to locate these views during mapBindings; clearing them leaves
        // each view's tag free.
        this.buttonDelete.setTag(null);
        this.buttonFlash.setTag(null);
        this.buttonStart.setTag(null);
        this.buttonSwitch.setTag(null);
        this.buttonTakePhoto.setTag(null);
        this.camera.setTag(null);
        this.gallery.setTag(null);
        this.imageView.setTag(null);
        this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The constructor ends here so the first pass applies every view state even before a view
        // model is set; with a null view model all booleans stay false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed: 0x40 appears in every mask in executeBindings, so
                // this one bit alone makes the next pass rewrite every view.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts, including a bit set by a listener while a previous pass was running.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any other id, so a caller setting variables by id can tell the value
        // was not taken by this layout.
        boolean variableSet = true;
        // variable id of viewmodel
        if (16 == variableId) {
            setViewmodel((com.belretix.mobile.features.photos.PhotoGalleryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.belretix.mobile.features.photos.PhotoGalleryViewModel Viewmodel) {
        // Listens on the view model in slot 5, replacing whatever object was registered there
        // before, so only the current model's change notifications reach onChangeViewmodel.
        updateRegistration(5, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x20 is in every mask, so a new view model re-reads all five observable fields
            // and the three getter values.
            mDirtyFlags |= 0x20L;
        }
        // Tells observers of this binding object that its viewmodel property changed; the view
        // rebind itself comes from the bit above and requestRebind.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration; the return value says
        // whether the change dirtied this binding, and any slot outside 0–5 is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelTakePictureEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewmodelSwitchEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewmodelIsStopped((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewmodelIsViewingPicture((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewmodelFlashEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewmodel((com.belretix.mobile.features.photos.PhotoGalleryViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelTakePictureEnabled(androidx.databinding.ObservableBoolean ViewmodelTakePictureEnabled, int fieldId) {
        // fieldId 0 is the whole-object change that ObservableBoolean.set reports; any other id
        // leaves the flags untouched. The four handlers below follow the same pattern with their
        // own bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSwitchEnabled(androidx.databinding.ObservableBoolean ViewmodelSwitchEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsStopped(androidx.databinding.ObservableBoolean ViewmodelIsStopped, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsViewingPicture(androidx.databinding.ObservableBoolean ViewmodelIsViewingPicture, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelFlashEnabled(androidx.databinding.ObservableBoolean ViewmodelFlashEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodel(com.belretix.mobile.features.photos.PhotoGalleryViewModel Viewmodel, int fieldId) {
        // Only a whole-object change of the view model sets 0x20. That is the only way changed
        // getFacing, getFlash or getFlashDrawable values reach the views, since those getters are
        // not observed separately.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared in one locked step. A change arriving during the pass
        // sets a fresh bit in mDirtyFlags and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so a setViewmodel call during the pass cannot mix values from two models.
        com.belretix.mobile.features.photos.PhotoGalleryViewModel viewmodel = mViewmodel;
        androidx.databinding.ObservableBoolean viewmodelIsViewingPicture = null;
        androidx.databinding.ObservableBoolean viewmodelIsStopped = null;
        boolean viewmodelTakePictureEnabledGet = false;
        boolean viewmodelSwitchEnabledGet = false;
        boolean viewmodelIsStoppedGet = false;
        boolean notViewmodelIsStopped = false;
        boolean viewmodelIsViewingPictureGet = false;
        boolean notViewmodelIsViewingPicture = false;
        boolean viewmodelFlashEnabledGet = false;
        int buttonStartVisibility = 0;
        int galleryVisibility = 0;
        com.otaliastudios.cameraview.controls.Facing viewmodelFacing = null;
        com.otaliastudios.cameraview.controls.Flash viewmodelFlash = null;
        android.graphics.drawable.Drawable viewmodelFlashDrawable = null;

        // 0x7f covers bits 0–6, so this block runs on any external change; the bits OR-ed in below
        // go only into the local dirtyFlags.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x61 is invalidate, view model and takePictureEnabled: the enabled state of the
                // take-photo button depends on nothing else.
                if ((dirtyFlags & 0x61L) != 0) {
                        androidx.databinding.ObservableBoolean viewmodelTakePictureEnabled = null;
                        if (viewmodel != null) {
                            // read viewmodel.takePictureEnabled
                            viewmodelTakePictureEnabled = viewmodel.takePictureEnabled;
                        }
                        // Re-subscribes slot 0 to the current field, so a replaced or null field
                        // stops reporting changes.
                        updateRegistration(0, viewmodelTakePictureEnabled);


                        if (viewmodelTakePictureEnabled != null) {
                            // read viewmodel.takePictureEnabled.get()
                            viewmodelTakePictureEnabledGet = viewmodelTakePictureEnabled.get();
                        }
                }
                // 0x6e also includes isStopped and isViewingPicture, because the switch button's
                // visibility is switchEnabled && !isViewingPicture && !isStopped and must be
                // recomputed when any of the three changes.
                if ((dirtyFlags & 0x6eL) != 0) {
                        androidx.databinding.ObservableBoolean viewmodelSwitchEnabled = null;
                        if (viewmodel != null) {
                            // read viewmodel.switchEnabled
                            viewmodelSwitchEnabled = viewmodel.switchEnabled;
                        }
                        updateRegistration(1, viewmodelSwitchEnabled);


                        if (viewmodelSwitchEnabled != null) {
                            // read viewmodel.switchEnabled.get()
                            viewmodelSwitchEnabledGet = viewmodelSwitchEnabled.get();
                        }
                        if ((dirtyFlags & 0x6eL) != 0) {
                                if (viewmodelSwitchEnabledGet) {
                                        // 0x400000000 (switch enabled) later triggers the
                                        // isViewingPicture read in the second block when that
                                        // field was not read here.
                                        dirtyFlags |= 0x400000000L;
                                }
                                else {
                                        dirtyFlags |= 0x200000000L;
                                }
                        }
                }
                // 0x64 is invalidate, view model and isStopped; the start button and gallery
                // depend only on isStopped.
                if ((dirtyFlags & 0x64L) != 0) {
                        if (viewmodel != null) {
                            // read viewmodel.isStopped
                            viewmodelIsStopped = viewmodel.isStopped;
                        }
                        updateRegistration(2, viewmodelIsStopped);


                        if (viewmodelIsStopped != null) {
                            // read viewmodel.isStopped.get()
                            viewmodelIsStoppedGet = viewmodelIsStopped.get();
                        }
                        // Start button and gallery are complementary: isStopped true shows the
                        // start button and hides the gallery, false does the reverse, and a null
                        // view model or field counts as false.
                        if ((dirtyFlags & 0x64L) != 0) {
                                if (viewmodelIsStoppedGet) {
                                        dirtyFlags |= 0x40000000L;
                                }
                                else {
                                        dirtyFlags |= 0x20000000L;
                                }
                        }


                        // read !viewmodel.isStopped.get()
                        notViewmodelIsStopped = !viewmodelIsStoppedGet;


                        // read viewmodel.isStopped.get() ? View.VISIBLE : View.GONE
                        buttonStartVisibility = ((viewmodelIsStoppedGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                        if ((dirtyFlags & 0x64L) != 0) {
                                if (notViewmodelIsStopped) {
                                        dirtyFlags |= 0x100L;
                                }
                                else {
                                        dirtyFlags |= 0x80L;
                                }
                        }


                        // read !viewmodel.isStopped.get() ? View.VISIBLE : View.GONE
                        galleryVisibility = ((notViewmodelIsStopped) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x6c is isStopped or isViewingPicture (plus invalidate and view model), the
                // inputs of the camera, take-photo, image-view and delete visibilities.
                if ((dirtyFlags & 0x6cL) != 0) {
                        if (viewmodel != null) {
                            // read viewmodel.isViewingPicture
                            viewmodelIsViewingPicture = viewmodel.isViewingPicture;
                        }
                        updateRegistration(3, viewmodelIsViewingPicture);


                        if (viewmodelIsViewingPicture != null) {
                            // read viewmodel.isViewingPicture.get()
                            viewmodelIsViewingPictureGet = viewmodelIsViewingPicture.get();
                        }
                        if ((dirtyFlags & 0x6cL) != 0) {
                                if (viewmodelIsViewingPictureGet) {
                                        dirtyFlags |= 0x100000000L;
                                        dirtyFlags |= 0x4000000L;
                                }
                                else {
                                        dirtyFlags |= 0x80000000L;
                                        dirtyFlags |= 0x2000000L;
                                }
                        }


                        // read !viewmodel.isViewingPicture.get()
                        notViewmodelIsViewingPicture = !viewmodelIsViewingPictureGet;
                        if ((dirtyFlags & 0x6cL) != 0) {
                                if (notViewmodelIsViewingPicture) {
                                        dirtyFlags |= 0x100000L;
                                }
                                else {
                                        dirtyFlags |= 0x80000L;
                                }
                        }
                }
                // These three values are plain getters, not observables, so they are refreshed
                // only by invalidateAll, setViewmodel or a whole-object change of the view model
                // (mask 0x60).
                if ((dirtyFlags & 0x60L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.getFacing()
                            viewmodelFacing = viewmodel.getFacing();
                            // read viewmodel.getFlash()
                            viewmodelFlash = viewmodel.getFlash();
                            // read viewmodel.getFlashDrawable()
                            viewmodelFlashDrawable = viewmodel.getFlashDrawable();
                        }
                }
                // 0x7c includes isStopped and isViewingPicture because the flash button shows only
                // when flashEnabled && !isViewingPicture && !isStopped.
                if ((dirtyFlags & 0x7cL) != 0) {
                        androidx.databinding.ObservableBoolean viewmodelFlashEnabled = null;
                        if (viewmodel != null) {
                            // read viewmodel.flashEnabled
                            viewmodelFlashEnabled = viewmodel.flashEnabled;
                        }
                        updateRegistration(4, viewmodelFlashEnabled);


                        if (viewmodelFlashEnabled != null) {
                            // read viewmodel.flashEnabled.get()
                            viewmodelFlashEnabledGet = viewmodelFlashEnabled.get();
                        }
                        if ((dirtyFlags & 0x7cL) != 0) {
                                if (viewmodelFlashEnabledGet) {
                                        dirtyFlags |= 0x400000L;
                                }
                                else {
                                        dirtyFlags |= 0x200000L;
                                }
                        }
                }
        }
        // isViewingPicture is needed when flashEnabled or switchEnabled is true
        if ((dirtyFlags & 0x400400000L) != 0) {

                // Runs when flash or switch turned out enabled. Example: only flashEnabled changed
                // to true, so dirtyFlags is 0x10. The 0x6c block was skipped, so isViewingPicture
                // is read here. If flashEnabled were false, this read is skipped,
                // notViewmodelIsViewingPicture stays false and the && below is false anyway.
                if (viewmodel != null) {
                    // read viewmodel.isViewingPicture
                    viewmodelIsViewingPicture = viewmodel.isViewingPicture;
                }
                updateRegistration(3, viewmodelIsViewingPicture);


                if (viewmodelIsViewingPicture != null) {
                    // read viewmodel.isViewingPicture.get()
                    viewmodelIsViewingPictureGet = viewmodelIsViewingPicture.get();
                }
                // Branch bits are recorded only when isViewingPicture itself was dirty, matching
                // the first block, so a read made here just for the && adds no extra work.
                if ((dirtyFlags & 0x6cL) != 0) {
                        if (viewmodelIsViewingPictureGet) {
                                dirtyFlags |= 0x100000000L;
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x80000000L;
                                dirtyFlags |= 0x2000000L;
                        }
                }


                // read !viewmodel.isViewingPicture.get()
                notViewmodelIsViewingPicture = !viewmodelIsViewingPictureGet;
                if ((dirtyFlags & 0x6cL) != 0) {
                        if (notViewmodelIsViewingPicture) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                }
        }
        boolean flashEnabledAndNotViewingPicture = false;
        // In the flashEnabled-only example, true && !isViewingPicture sets 0x10000, which in turn
        // makes the next block read isStopped.
        if ((dirtyFlags & 0x7cL) != 0) {

                // read viewmodel.flashEnabled.get() && !viewmodel.isViewingPicture.get()
                flashEnabledAndNotViewingPicture = ((viewmodelFlashEnabledGet) && (notViewmodelIsViewingPicture));
                if ((dirtyFlags & 0x7cL) != 0) {
                        if (flashEnabledAndNotViewingPicture) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                }
        }
        boolean switchEnabledAndNotViewingPicture = false;
        if ((dirtyFlags & 0x6eL) != 0) {

                // read viewmodel.switchEnabled.get() && !viewmodel.isViewingPicture.get()
                switchEnabledAndNotViewingPicture = ((viewmodelSwitchEnabledGet) && (notViewmodelIsViewingPicture));
                if ((dirtyFlags & 0x6eL) != 0) {
                        if (switchEnabledAndNotViewingPicture) {
                                dirtyFlags |= 0x40000L;
                        }
                        else {
                                dirtyFlags |= 0x20000L;
                        }
                }
        }
        // isStopped is needed when one of the conditions above still depends on it
        if ((dirtyFlags & 0x84150000L) != 0) {
                // The mask is the union of branch bits whose follow-up && needs isStopped:
                // 0x80000000 and 0x4000000 (isViewingPicture outcomes), 0x100000 (not viewing),
                // 0x40000 (switch and not viewing) and 0x10000 (flash and not viewing). When none
                // is set, notViewmodelIsStopped keeps its current value.
                if (viewmodel != null) {
                    // read viewmodel.isStopped
                    viewmodelIsStopped = viewmodel.isStopped;
                }
                updateRegistration(2, viewmodelIsStopped);


                if (viewmodelIsStopped != null) {
                    // read viewmodel.isStopped.get()
                    viewmodelIsStoppedGet = viewmodelIsStopped.get();
                }
                if ((dirtyFlags & 0x64L) != 0) {
                        if (viewmodelIsStoppedGet) {
                                dirtyFlags |= 0x40000000L;
                        }
                        else {
                                dirtyFlags |= 0x20000000L;
                        }
                }
                // Same union without 0x80000000; notViewmodelIsStopped is recomputed only when one
                // of these outcomes is set.
                if ((dirtyFlags & 0x4150000L) != 0) {

                        // read !viewmodel.isStopped.get()
                        notViewmodelIsStopped = !viewmodelIsStoppedGet;
                        if ((dirtyFlags & 0x64L) != 0) {
                                if (notViewmodelIsStopped) {
                                        dirtyFlags |= 0x100L;
                                }
                                else {
                                        dirtyFlags |= 0x80L;
                                }
                        }
                }
        }
        int buttonFlashVisibility = 0;
        if ((dirtyFlags & 0x7cL) != 0) {

                // read (viewmodel.flashEnabled.get() && !viewmodel.isViewingPicture.get()) && !viewmodel.isStopped.get()
                boolean buttonFlashVisible = ((flashEnabledAndNotViewingPicture) && (notViewmodelIsStopped));
                if ((dirtyFlags & 0x7cL) != 0) {
                        if (buttonFlashVisible) {
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                        }
                }
                // Example: flashEnabled true, isViewingPicture false, isStopped false gives
                // VISIBLE; flipping any one of them gives GONE.
                buttonFlashVisibility = ((buttonFlashVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        int buttonSwitchVisibility = 0;
        if ((dirtyFlags & 0x6eL) != 0) {

                // read (viewmodel.switchEnabled.get() && !viewmodel.isViewingPicture.get()) && !viewmodel.isStopped.get()
                boolean buttonSwitchVisible = ((switchEnabledAndNotViewingPicture) && (notViewmodelIsStopped));
                if ((dirtyFlags & 0x6eL) != 0) {
                        if (buttonSwitchVisible) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                }
                // Like the flash button: VISIBLE only when switchEnabled is true and the screen is
                // neither viewing a picture nor stopped.
                buttonSwitchVisibility = ((buttonSwitchVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        int cameraVisibility = 0;
        int buttonTakePhotoVisibility = 0;
        int imageViewVisibility = 0;
        // Truth table for viewing/stopped: false/false shows camera and take-photo button;
        // true/false shows image view (and delete) and hides both others; stopped shows none of
        // the three.
        if ((dirtyFlags & 0x6cL) != 0) {

                // read !viewmodel.isViewingPicture.get() && !viewmodel.isStopped.get()
                boolean cameraVisible = ((notViewmodelIsViewingPicture) && (notViewmodelIsStopped));
                // read viewmodel.isViewingPicture.get() && !viewmodel.isStopped.get()
                boolean viewingPictureAndNotStopped = ((viewmodelIsViewingPictureGet) && (notViewmodelIsStopped));
                // read viewmodel.isViewingPicture.get() || viewmodel.isStopped.get()
                boolean viewingPictureOrStopped = ((viewmodelIsViewingPictureGet) || (viewmodelIsStoppedGet));
                if ((dirtyFlags & 0x6cL) != 0) {
                        if (cameraVisible) {
                                dirtyFlags |= 0x10000000L;
                        }
                        else {
                                dirtyFlags |= 0x8000000L;
                        }
                }
                if ((dirtyFlags & 0x6cL) != 0) {
                        if (viewingPictureAndNotStopped) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                }
                if ((dirtyFlags & 0x6cL) != 0) {
                        if (viewingPictureOrStopped) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                }
                cameraVisibility = ((cameraVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // The condition is inverted here: take-photo is hidden when viewing or stopped, so
                // it appears exactly when the camera preview does.
                buttonTakePhotoVisibility = ((viewingPictureOrStopped) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                imageViewVisibility = ((viewingPictureAndNotStopped) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The delete button reuses the image view's visibility, so it shows only while a picture
        // is viewed and the screen is not stopped.
        if ((dirtyFlags & 0x6cL) != 0) {

                this.buttonDelete.setVisibility(imageViewVisibility);
                this.buttonTakePhoto.setVisibility(buttonTakePhotoVisibility);
                this.camera.setVisibility(cameraVisibility);
                this.imageView.setVisibility(imageViewVisibility);
        }
        if ((dirtyFlags & 0x7cL) != 0) {

                this.buttonFlash.setVisibility(buttonFlashVisibility);
        }
        // Static binding methods of PhotoGalleryViewModel apply the icon, flash mode and lens
        // facing; with a null view model they receive null.
        if ((dirtyFlags & 0x60L) != 0) {

                com.belretix.mobile.features.photos.PhotoGalleryViewModel.setIconBinding(this.buttonFlash, viewmodelFlashDrawable);
                com.belretix.mobile.features.photos.PhotoGalleryViewModel.setFlash(this.camera, viewmodelFlash);
                com.belretix.mobile.features.photos.PhotoGalleryViewModel.setFacing(this.camera, viewmodelFacing);
        }
        if ((dirtyFlags & 0x64L) != 0) {

                this.buttonStart.setVisibility(buttonStartVisibility);
                this.gallery.setVisibility(galleryVisibility);
        }
        if ((dirtyFlags & 0x6eL) != 0) {

                this.buttonSwitch.setVisibility(buttonSwitchVisibility);
        }
        // Set independently of visibility: a take-photo button can be enabled yet GONE, or VISIBLE
        // yet disabled.
        if ((dirtyFlags & 0x61L) != 0) {

                this.buttonTakePhoto.setEnabled(viewmodelTakePictureEnabledGet);
        }
    }
    /**
     * The all-ones start value is replaced by the constructor's invalidateAll, which leaves only
     * 0x40. Every read or write is inside synchronized(this), and executeBindings works on a copy.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.takePictureEnabled
        flag 1 (0x2L): viewmodel.switchEnabled
        flag 2 (0x4L): viewmodel.isStopped
        flag 3 (0x8L): viewmodel.isViewingPicture
        flag 4 (0x10L): viewmodel.flashEnabled
        flag 5 (0x20L): viewmodel
        flag 6 (0x40L): invalidate all
        higher flags record the outcome of conditions evaluated during a rebind
    flag mapping end*/
}
