/*
 * Holds typed references to the views of the map fragment layout, along with the MapViewModel
 * bound to them. It also offers static factories that inflate that layout, or bind an existing
 * view, into this type. Subclasses supply setViewmodel, while getViewmodel returns whatever
 * mViewmodel currently holds.
 */
package com.belretix.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belretix.mobile.R;
import com.belretix.mobile.features.map.MapViewModel;

public abstract class FragmentMapViewBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonMapSwitch;

  @NonNull
  public final MaterialButton buttonNavigation;

  @NonNull
  public final MaterialButton buttonShowTruck;

  @NonNull
  public final MaterialButton buttonTraffic;

  @NonNull
  public final FloatingActionButton fabNotes;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final ProgressBar progressBarMap;

  @Bindable
  protected MapViewModel mViewmodel;

  /**
   * _localFieldCount is the number of observable registrations the subclass keeps; the view
   * arguments arrive in the order the fields are declared.
   */
  protected FragmentMapViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonMapSwitch, MaterialButton buttonNavigation,
      MaterialButton buttonShowTruck, MaterialButton buttonTraffic,
      FloatingActionButton fabNotes, MapView mapView, ProgressBar progressBarMap) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonMapSwitch = buttonMapSwitch;
    this.buttonNavigation = buttonNavigation;
    this.buttonShowTruck = buttonShowTruck;
    this.buttonTraffic = buttonTraffic;
    this.fabNotes = fabNotes;
    this.mapView = mapView;
    this.progressBarMap = progressBarMap;
  }

  public abstract void setViewmodel(@Nullable MapViewModel viewmodel);

  @Nullable
  public MapViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses the app-wide default DataBindingComponent; with attachToRoot false, the caller must add
   * the returned root view to a parent itself.
   */
  @NonNull
  public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMapViewBinding>inflateInternal(inflater, R.layout.fragment_map_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, the same as passing null and false to the
   * four-argument form.
   */
  @NonNull
  public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMapViewBinding>inflateInternal(inflater, R.layout.fragment_map_view, null, false, component);
  }

  /**
   * Binds an already inflated hierarchy; the cast in the deprecated overload assumes the view came
   * from fragment_map_view.
   */
  public static FragmentMapViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMapViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentMapViewBinding)bind(component, view, R.layout.fragment_map_view);
  }
}
