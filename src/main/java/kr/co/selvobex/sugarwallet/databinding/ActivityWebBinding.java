package kr.co.selvobex.sugarwallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityWebBinding extends ViewDataBinding {
  @NonNull
  public final android.webkit.WebView web;

  protected ActivityWebBinding(Object _bindingComponent, View _root, int _localFieldCount, android.webkit.WebView web) {
    super(_bindingComponent, _root, _localFieldCount);
    this.web = web;
  }
}
