/*
 * Exposes typed references to the ten views of the fragment_photo_gallery_view layout, among them
 * a CameraView, a Gallery, four MaterialButtons and two Guidelines, together with a bindable
 * PhotoGalleryViewModel slot. Its static inflate and bind factories all delegate to
 * ViewDataBinding with that layout id. They use DataBindingUtil's default component unless the
 * caller passes one. setViewmodel is left abstract for a concrete subclass.
 */
package com.belretix.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.otaliastudios.cameraview.CameraView;
import com.belretix.mobile.R;
import com.belretix.mobile.features.photos.PhotoGalleryViewModel;

@SuppressWarnings("unchecked")
public abstract class FragmentPhotoGalleryViewBinding extends ViewDataBinding {
  /**
   * Stores view references that a subclass has already resolved in final fields, so they cannot be
   * swapped later; _localFieldCount is passed on as the number of observed slots.
   */
  protected FragmentPhotoGalleryViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton buttonDelete, MaterialButton buttonFlash,
      Button buttonStart, MaterialButton buttonSwitch, MaterialButton buttonTakePhoto,
      CameraView camera, Gallery gallery, Guideline guidelineLeft, Guideline guidelineRight,
      AppCompatImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonDelete = buttonDelete;
    this.buttonFlash = buttonFlash;
    this.buttonStart = buttonStart;
    this.buttonSwitch = buttonSwitch;
    this.buttonTakePhoto = buttonTakePhoto;
    this.camera = camera;
    this.gallery = gallery;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.imageView = imageView;
  }

  public final MaterialButton buttonDelete;

  public final MaterialButton buttonFlash;

  public final Button buttonStart;

  public final MaterialButton buttonSwitch;

  public final MaterialButton buttonTakePhoto;

  public final CameraView camera;

  public final Gallery gallery;

  public final Guideline guidelineLeft;

  public final Guideline guidelineRight;

  public final AppCompatImageView imageView;

  /**
   * Stays null until a subclass's setViewmodel stores a model; getViewmodel returns it as is.
   */
  @Bindable
  protected PhotoGalleryViewModel mViewmodel;

  public abstract void setViewmodel(@Nullable PhotoGalleryViewModel viewmodel);

  @Nullable
  public PhotoGalleryViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Adds the inflated layout to root only when attachToRoot is true; otherwise root just supplies
   * layout parameters. The default component is passed on.
   */
  @NonNull
  public static FragmentPhotoGalleryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The given component replaces the default DataBindingComponent for this binding; the overloads
   * without a component pass DataBindingUtil.getDefaultComponent() here.
   */
  @Deprecated
  @NonNull
  public static FragmentPhotoGalleryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPhotoGalleryViewBinding>inflateInternal(inflater, R.layout.fragment_photo_gallery_view, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the result is not attached and the caller must place its root
   * view itself.
   */
  @NonNull
  public static FragmentPhotoGalleryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPhotoGalleryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPhotoGalleryViewBinding>inflateInternal(inflater, R.layout.fragment_photo_gallery_view, null, false, component);
  }

  /**
   * Wraps an already inflated view instead of creating one; the cast in the two-argument overload
   * assumes the view came from fragment_photo_gallery_view.
   */
  public static FragmentPhotoGalleryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPhotoGalleryViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentPhotoGalleryViewBinding)bind(component, view, R.layout.fragment_photo_gallery_view);
  }
}
