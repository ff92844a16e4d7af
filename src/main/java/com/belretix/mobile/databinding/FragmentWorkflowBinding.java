/*
 * Holds the five workflow buttons of the fragment_workflow layout and the WorkflowViewModel they
 * show. Its static methods build an instance either by inflating that layout or by attaching to a
 * view that is already inflated. Each overload without a component argument passes the default
 * binding component to the overload that takes one.
 */
package com.belretix.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.belretix.mobile.R;
import com.belretix.mobile.features.workflow.WorkflowViewModel;

public abstract class FragmentWorkflowBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonAddNote;

  @NonNull
  public final MaterialButton buttonAddService;

  @NonNull
  public final MaterialButton buttonHold;

  @NonNull
  public final MaterialButton buttonProgress;

  @NonNull
  public final MaterialButton buttonSkip;

  /**
   * In the shown code this is assigned only in the subclass's setViewmodel, so getViewmodel
   * returns null until a view model is set.
   */
  @Bindable
  protected WorkflowViewModel mViewmodel;

  /**
   * _localFieldCount tells the base class how many observable slots to track. The buttons arrive
   * in this fixed parameter order and are stored as given.
   */
  protected FragmentWorkflowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonAddNote, MaterialButton buttonAddService, MaterialButton buttonHold,
      MaterialButton buttonProgress, MaterialButton buttonSkip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonAddNote = buttonAddNote;
    this.buttonAddService = buttonAddService;
    this.buttonHold = buttonHold;
    this.buttonProgress = buttonProgress;
    this.buttonSkip = buttonSkip;
  }

  public abstract void setViewmodel(@Nullable WorkflowViewModel viewmodel);

  @Nullable
  public WorkflowViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static FragmentWorkflowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWorkflowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true and a non-null root, the inflated view is added to root. Otherwise
    // root only supplies layout parameters.
    return ViewDataBinding.<FragmentWorkflowBinding>inflateInternal(inflater, R.layout.fragment_workflow, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWorkflowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWorkflowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view to a
    // hierarchy itself.
    return ViewDataBinding.<FragmentWorkflowBinding>inflateInternal(inflater, R.layout.fragment_workflow, null, false, component);
  }

  public static FragmentWorkflowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWorkflowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of the fragment_workflow layout, because the base
    // bind looks the binding up by that layout id.
    return (FragmentWorkflowBinding)bind(component, view, R.layout.fragment_workflow);
  }
}
