package kr.co.selvobex.sugarwallet.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DialogSecureKeyBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout keypad;

  protected DialogSecureKeyBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout keypad) {
    super(_bindingComponent, _root, _localFieldCount);
    this.keypad = keypad;
  }
}
