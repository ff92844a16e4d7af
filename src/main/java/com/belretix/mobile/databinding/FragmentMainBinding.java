/*
 * Declares the typed binding for the main fragment layout. Static factories inflate or bind the
 * layout through ViewDataBinding, which builds the concrete binding that fills the final view
 * fields. The view model comes in through setViewmodel, which a subclass implements, and
 * getViewmodel reads it back. The factories that take no component pass DataBindingUtil's default
 * component to the deprecated overloads that take one, so both paths end in the same
 * inflateInternal or bind call.
 */
package com.belretix.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;
import com.belretix.mobile.R;
import com.belretix.mobile.features.core.main.MainViewModel;

/**
 * Binding for R.layout.fragment_main. The view fields are final and set once in the constructor;
 * mViewmodel is the only state that changes afterwards. FragmentMainBindingImpl evaluates the
 * expressions.
 */
public abstract class FragmentMainBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imageLogo;

  @NonNull
  public final AppBarLayout layoutAppBar;

  @NonNull
  public final FrameLayout layoutBottom;

  @NonNull
  public final FrameLayout layoutBottomContainer;

  @NonNull
  public final ConstraintLayout layoutLogoBorder;

  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final ConstraintLayout layoutNoticeBar;

  @NonNull
  public final FrameLayout layoutRouteList;

  @NonNull
  public final View layoutSearch;

  @NonNull
  public final FrameLayout layoutViewContainer;

  @NonNull
  public final ContentLoadingProgressBar progressBarMain;

  @NonNull
  public final Toolbar searchToolbar;

  @NonNull
  public final MaterialTextView textNotice;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Read by getViewmodel. Only a subclass can assign it, because setViewmodel is abstract here;
   * the constructor leaves it null.
   */
  @Bindable
  protected MainViewModel mViewmodel;

  /**
   * The first three parameters go straight to ViewDataBinding; _localFieldCount is the number of
   * observable fields the binding tracks. Views arrive already looked up, one per final field, in
   * the order they are assigned below.
   */
  protected FragmentMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imageLogo, AppBarLayout layoutAppBar, FrameLayout layoutBottom,
      FrameLayout layoutBottomContainer, ConstraintLayout layoutLogoBorder,
      ConstraintLayout layoutMain, ConstraintLayout layoutNoticeBar, FrameLayout layoutRouteList,
      View layoutSearch, FrameLayout layoutViewContainer,
      ContentLoadingProgressBar progressBarMain, Toolbar searchToolbar,
      MaterialTextView textNotice, TextView textTitle, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageLogo = imageLogo;
    this.layoutAppBar = layoutAppBar;
    this.layoutBottom = layoutBottom;
    this.layoutBottomContainer = layoutBottomContainer;
    this.layoutLogoBorder = layoutLogoBorder;
    this.layoutMain = layoutMain;
    this.layoutNoticeBar = layoutNoticeBar;
    this.layoutRouteList = layoutRouteList;
    this.layoutSearch = layoutSearch;
    this.layoutViewContainer = layoutViewContainer;
    this.progressBarMain = progressBarMain;
    this.searchToolbar = searchToolbar;
    this.textNotice = textNotice;
    this.textTitle = textTitle;
    this.toolbar = toolbar;
  }

  public abstract void setViewmodel(@Nullable MainViewModel viewmodel);

  /**
   * Returns null until a subclass has stored a model, since nothing in this class assigns
   * mViewmodel.
   */
  @Nullable
  public MainViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // the layout params for the new view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the data-binding runtime which binding class to create, and the result
    // comes back already typed.
    return ViewDataBinding.<FragmentMainBinding>inflateInternal(inflater, R.layout.fragment_main, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false inflates the view detached, without a parent's layout
    // params, so the caller must add binding.getRoot() to a container.
    return ViewDataBinding.<FragmentMainBinding>inflateInternal(inflater, R.layout.fragment_main, null, false, component);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View view) {
    // Uses the same default component as inflate, so bound and inflated bindings see the same
    // binding adapters.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated fragment_main; the result is cast to this type.
    return (FragmentMainBinding)bind(component, view, R.layout.fragment_main);
  }
}
