/*
 * Binds the view_pin_pad layout by exposing its eleven image buttons and one plain view as final
 * fields, and by holding a PinPassViewModel in the bindable mVm field. Every inflate and bind
 * overload ends in ViewDataBinding.inflateInternal or bind with R.layout.view_pin_pad. The
 * overloads without a component argument pass DataBindingUtil's default component. Subclasses
 * supply setVm, and the one below stores the model and requests a rebind.
 */
package kr.co.selvobex.sugarwallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.co.selvobex.sugarwallet.R;
import kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel;

public abstract class ViewPinPadBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView btnDel;

  @NonNull
  public final View btnEmpty;

  @NonNull
  public final AppCompatImageView btnPin0;

  @NonNull
  public final AppCompatImageView btnPin1;

  @NonNull
  public final AppCompatImageView btnPin2;

  @NonNull
  public final AppCompatImageView btnPin3;

  @NonNull
  public final AppCompatImageView btnPin4;

  @NonNull
  public final AppCompatImageView btnPin6;

  @NonNull
  public final AppCompatImageView btnPin7;

  @NonNull
  public final AppCompatImageView btnPin8;

  @NonNull
  public final AppCompatImageView btnPin9;

  @NonNull
  public final AppCompatImageView btnPinPad5;

  /**
   * Read here only through getVm; writes go through the abstract setVm so the subclass can mark
   * itself dirty and notify observers.
   */
  @Bindable
  protected PinPassViewModel mVm;

  /**
   * Receives views already located in the inflated hierarchy; _localFieldCount goes straight to
   * ViewDataBinding and is 0 in the subclass below, which observes no fields.
   */
  protected ViewPinPadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView btnDel, View btnEmpty, AppCompatImageView btnPin0,
      AppCompatImageView btnPin1, AppCompatImageView btnPin2, AppCompatImageView btnPin3,
      AppCompatImageView btnPin4, AppCompatImageView btnPin6, AppCompatImageView btnPin7,
      AppCompatImageView btnPin8, AppCompatImageView btnPin9, AppCompatImageView btnPinPad5) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDel = btnDel;
    this.btnEmpty = btnEmpty;
    this.btnPin0 = btnPin0;
    this.btnPin1 = btnPin1;
    this.btnPin2 = btnPin2;
    this.btnPin3 = btnPin3;
    this.btnPin4 = btnPin4;
    this.btnPin6 = btnPin6;
    this.btnPin7 = btnPin7;
    this.btnPin8 = btnPin8;
    this.btnPin9 = btnPin9;
    this.btnPinPad5 = btnPinPad5;
  }

  /**
   * Null is accepted; with the implementation below, button taps then do nothing until a model is
   * set again.
   */
  public abstract void setVm(@Nullable PinPassViewModel vm);

  @Nullable
  public PinPassViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ViewPinPadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, so callers never need the deprecated
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPinPadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<ViewPinPadBinding>inflateInternal(inflater, R.layout.view_pin_pad, root, attachToRoot, component);
  }

  @NonNull
  public static ViewPinPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPinPadBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root view is neither attached nor given parent-derived
    // layout parameters.
    return ViewDataBinding.<ViewPinPadBinding>inflateInternal(inflater, R.layout.view_pin_pad, null, false, component);
  }

  @NonNull
  public static ViewPinPadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPinPadBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from view_pin_pad, since the layout id passed here is
    // fixed.
    return (ViewPinPadBinding)bind(component, view, R.layout.view_pin_pad);
  }
}
