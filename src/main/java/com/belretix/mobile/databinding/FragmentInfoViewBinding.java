/*
 * Binds the fragment_info_view layout to an InfoViewModel through Android data binding. The public
 * final fields are references to views in one inflated copy of that layout, handed in once by the
 * constructor. inflate and bind create instances. The overloads without a component argument pass
 * DataBindingUtil's default component, and the deprecated variants take one explicitly. This class
 * is abstract: setViewmodel has no body here, and nothing in this class assigns mViewmodel, so a
 * concrete subclass supplies both.
 */
package com.belretix.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belretix.mobile.R;
import com.belretix.mobile.features.info.InfoViewModel;

public abstract class FragmentInfoViewBinding extends ViewDataBinding {
  /**
   * Marked bindable so layout expressions can observe it. getViewmodel returns null until a
   * subclass stores a model.
   */
  @Bindable
  protected InfoViewModel mViewmodel;

  /**
   * Each view field is final and assigned only in the constructor, so it stays tied to the views
   * of this particular inflated layout.
   */
  public final Barrier barrier;

  public final TextInputEditText editSequence;

  public final TextInputEditText editSerial;

  public final Guideline guideline;

  public final TextInputLayout inputAccount;

  public final TextInputLayout inputAddress;

  public final TextInputLayout inputComplete;

  public final TextInputLayout inputDescription;

  public final TextInputLayout inputNotes;

  public final TextInputLayout inputQuantity;

  public final TextInputLayout inputSchedule;

  public final TextInputLayout inputSequence;

  public final TextInputLayout inputSerial;

  public final TextInputLayout inputServiceName;

  public final TextInputLayout inputUser1;

  public final TextInputLayout inputUser2;

  /**
   * Passes the binding component, root view and local field count straight to ViewDataBinding,
   * then keeps the given views.
   */
  protected FragmentInfoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, TextInputEditText editSequence, TextInputEditText editSerial,
      Guideline guideline, TextInputLayout inputAccount, TextInputLayout inputAddress,
      TextInputLayout inputComplete, TextInputLayout inputDescription, TextInputLayout inputNotes,
      TextInputLayout inputQuantity, TextInputLayout inputSchedule, TextInputLayout inputSequence,
      TextInputLayout inputSerial, TextInputLayout inputServiceName, TextInputLayout inputUser1,
      TextInputLayout inputUser2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.editSequence = editSequence;
    this.editSerial = editSerial;
    this.guideline = guideline;
    this.inputAccount = inputAccount;
    this.inputAddress = inputAddress;
    this.inputComplete = inputComplete;
    this.inputDescription = inputDescription;
    this.inputNotes = inputNotes;
    this.inputQuantity = inputQuantity;
    this.inputSchedule = inputSchedule;
    this.inputSequence = inputSequence;
    this.inputSerial = inputSerial;
    this.inputServiceName = inputServiceName;
    this.inputUser1 = inputUser1;
    this.inputUser2 = inputUser2;
  }

  /**
   * Abstract, so the concrete binding decides how the model is stored and applied to the views.
   */
  public abstract void setViewmodel(@Nullable InfoViewModel viewmodel);

  @Nullable
  public InfoViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static FragmentInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_info_view under the given parent, attaching it only when attachToRoot is
    // true.
    return ViewDataBinding.<FragmentInfoViewBinding>inflateInternal(inflater, R.layout.fragment_info_view, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component and no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root is detached and the
    // layout parameters of its root element are not applied.
    return ViewDataBinding.<FragmentInfoViewBinding>inflateInternal(inflater, R.layout.fragment_info_view, null, false, component);
  }

  public static FragmentInfoViewBinding bind(@NonNull View view) {
    // Wraps a view that already exists rather than inflating a new one, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentInfoViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds against the fragment_info_view layout id and casts the result to this type.
    return (FragmentInfoViewBinding)bind(component, view, R.layout.fragment_info_view);
  }
}
