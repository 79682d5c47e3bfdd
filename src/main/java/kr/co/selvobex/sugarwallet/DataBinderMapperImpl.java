package kr.co.selvobex.sugarwallet;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kr.co.selvobex.sugarwallet.databinding.ActivityNewVersionInfoBindingImpl;
import kr.co.selvobex.sugarwallet.databinding.ActivityPermissionBindingImpl;
import kr.co.selvobex.sugarwallet.databinding.ActivitySplashBindingImpl;
import kr.co.selvobex.sugarwallet.databinding.ActivityWebBindingImpl;
import kr.co.selvobex.sugarwallet.databinding.DialogPinPasswordBindingImpl;
import kr.co.selvobex.sugarwallet.databinding.DialogSecureKeyBindingImpl;
import kr.co.selvobex.sugarwallet.databinding.ViewPinPadBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYNEWVERSIONINFO = 1;

  private static final int LAYOUT_ACTIVITYPERMISSION = 2;

  private static final int LAYOUT_ACTIVITYSPLASH = 3;

  private static final int LAYOUT_ACTIVITYWEB = 4;

  private static final int LAYOUT_DIALOGPINPASSWORD = 5;

  private static final int LAYOUT_VIEWPINPAD = 6;

  private static final int LAYOUT_DIALOGSECUREKEY = 7;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_version_info, LAYOUT_ACTIVITYNEWVERSIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_permission, LAYOUT_ACTIVITYPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web, LAYOUT_ACTIVITYWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_pin_password, LAYOUT_DIALOGPINPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_pin_pad, LAYOUT_VIEWPINPAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_secure_key, LAYOUT_DIALOGSECUREKEY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYNEWVERSIONINFO: {
          if ("layout/activity_new_version_info_0".equals(tag)) {
            return new ActivityNewVersionInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_version_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERMISSION: {
          if ("layout/activity_permission_0".equals(tag)) {
            return new ActivityPermissionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEB: {
          if ("layout/activity_web_0".equals(tag)) {
            return new ActivityWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPINPASSWORD: {
          if ("layout/dialog_pin_password_0".equals(tag)) {
            return new DialogPinPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_pin_password is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPINPAD: {
          if ("layout/view_pin_pad_0".equals(tag)) {
            return new ViewPinPadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_pin_pad is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSECUREKEY: {
          if ("layout/dialog_secure_key_0".equals(tag)) {
            return new DialogSecureKeyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_secure_key is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_new_version_info_0", R.layout.activity_new_version_info);
      sKeys.put("layout/activity_permission_0", R.layout.activity_permission);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_web_0", R.layout.activity_web);
      sKeys.put("layout/dialog_pin_password_0", R.layout.dialog_pin_password);
      sKeys.put("layout/view_pin_pad_0", R.layout.view_pin_pad);
      sKeys.put("layout/dialog_secure_key_0", R.layout.dialog_secure_key);
    }
  }
}
