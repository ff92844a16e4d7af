/*
 * Exposes typed references to the views of the fragment_navigation_view layout and a bindable
 * NavigationViewModel slot. It also offers static factories that either inflate that layout or
 * bind an already inflated view. Every factory funnels into ViewDataBinding's inflateInternal or
 * bind with that layout id, passing DataBindingUtil's default component when the caller gives
 * none. A concrete subclass supplies setViewmodel.
 */
package com.belretix.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.mapbox.services.android.navigation.ui.v5.NavigationView;
import com.belretix.mobile.R;
import com.belretix.mobile.features.navigation.NavigationViewModel;

@SuppressWarnings("unchecked")
public abstract class FragmentNavigationViewBinding extends ViewDataBinding {
  /**
   * Receives view references that a subclass has already resolved and stores them in final fields,
   * so they stay fixed for the life of the binding; _localFieldCount goes to ViewDataBinding as
   * the number of observed slots.
   */
  protected FragmentNavigationViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonStart, FloatingActionButton fabNotes, FloatingActionButton fabSatellite,
      NavigationView navigationView, ContentLoadingProgressBar progressBarNavigation,
      MaterialTextView textStopped) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonStart = buttonStart;
    this.fabNotes = fabNotes;
    this.fabSatellite = fabSatellite;
    this.navigationView = navigationView;
    this.progressBarNavigation = progressBarNavigation;
    this.textStopped = textStopped;
  }

  public final Button buttonStart;

  public final FloatingActionButton fabNotes;

  public final FloatingActionButton fabSatellite;

  public final NavigationView navigationView;

  public final ContentLoadingProgressBar progressBarNavigation;

  public final MaterialTextView textStopped;

  /**
   * Holds the current view model and stays null until setViewmodel runs; getViewmodel returns it
   * without any check.
   */
  @Bindable
  protected NavigationViewModel mViewmodel;

  /**
   * FragmentNavigationViewBindingImpl implements this by registering the model for property
   * callbacks, marking all values dirty and requesting a rebind.
   */
  public abstract void setViewmodel(@Nullable NavigationViewModel viewmodel);

  @Nullable
  public NavigationViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root only supplies
   * layout parameters. Both cases delegate to the four-argument overload with the default
   * component.
   */
  @NonNull
  public static FragmentNavigationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component argument replaces the default DataBindingComponent for this one binding; the
   * overloads without a component pass DataBindingUtil.getDefaultComponent() here.
   */
  @Deprecated
  @NonNull
  public static FragmentNavigationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentNavigationViewBinding>inflateInternal(inflater, R.layout.fragment_navigation_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static FragmentNavigationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNavigationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNavigationViewBinding>inflateInternal(inflater, R.layout.fragment_navigation_view, null, false, component);
  }

  /**
   * Binds to a view that already holds this layout instead of inflating a new one; the cast in the
   * two-argument overload assumes the view came from fragment_navigation_view.
   */
  public static FragmentNavigationViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNavigationViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentNavigationViewBinding)bind(component, view, R.layout.fragment_navigation_view);
  }
}
