/*
 * Holds the observable camera and button state for the photo gallery layout. Its binding adapters
 * push flash, facing and icon values onto CameraView and MaterialButton. The fragment writes these
 * fields, and data binding calls the static adapters when they change.
 */
package com.belretix.mobile.features.photos;

import android.graphics.drawable.Drawable;

import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.google.android.material.button.MaterialButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.belretix.mobile.utils.ObservableViewModel;

public class PhotoGalleryViewModel extends ObservableViewModel {
  /**
   * Starts at AUTO and BACK, matching the auto-flash icon the fragment sets when it builds its
   * view.
   */
  public final ObservableField<Flash> flash = new ObservableField<>(Flash.AUTO);
  public final ObservableField<Facing> facing = new ObservableField<>(Facing.BACK);
  public final ObservableField<Drawable> flashDrawable = new ObservableField<>();
  public final ObservableBoolean flashEnabled = new ObservableBoolean(true);
  public final ObservableBoolean switchEnabled = new ObservableBoolean(true);
  public final ObservableBoolean takePictureEnabled = new ObservableBoolean(true);
  /**
   * True when a saved picture, rather than the add placeholder, is selected in the gallery.
   */
  public final ObservableBoolean isViewingPicture = new ObservableBoolean(false);
  /**
   * Set true by the fragment's stop() after it closes the camera, and false again after the
   * preview resumes.
   */
  public final ObservableBoolean isStopped = new ObservableBoolean(false);

  /**
   * Camera flash changes only through this adapter, since the fragment updates the field and never
   * calls CameraView.setFlash itself.
   */
  @BindingAdapter("android:flash")
  public static void setFlash(CameraView view, Flash flash) {
    view.setFlash(flash);
  }

  @BindingAdapter("android:facing")
  public static void setFacing(CameraView view, Facing facing) {
    view.setFacing(facing);
  }

  @BindingAdapter("app:drawableIcon")
  public static void setIconBinding(MaterialButton mb, Drawable icon) {
    mb.setIcon(icon);
  }

  public Flash getFlash() {
    return flash.get();
  }

  public Facing getFacing() {
    return facing.get();
  }

  public Drawable getFlashDrawable() {
    return flashDrawable.get();
  }
}
