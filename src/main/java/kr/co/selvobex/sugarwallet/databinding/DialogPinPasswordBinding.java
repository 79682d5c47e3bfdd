package kr.co.selvobex.sugarwallet.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel;

public abstract class DialogPinPasswordBinding extends ViewDataBinding {
  @NonNull
  public final View btnClose;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final View indicator;

  @NonNull
  public final ViewPinPadBinding pinPad;

  @Bindable
  protected PinPassViewModel mVm;

  protected DialogPinPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View btnClose, TextView btnReset, View indicator, ViewPinPadBinding pinPad) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnReset = btnReset;
    this.indicator = indicator;
    this.pinPad = pinPad;
  }

  public abstract void setVm(@Nullable PinPassViewModel vm);

  @Nullable
  public PinPassViewModel getVm() {
    return mVm;
  }
}
