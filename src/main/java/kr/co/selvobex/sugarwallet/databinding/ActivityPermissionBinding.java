package kr.co.selvobex.sugarwallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityPermissionBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  protected ActivityPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnConfirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
  }
}
