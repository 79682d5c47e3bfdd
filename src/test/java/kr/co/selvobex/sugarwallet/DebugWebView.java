package kr.co.selvobex.sugarwallet;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Notes whether the app opened its web views to a debugging host (ShadowWebView keeps no record): `@Config(shadows = [DebugWebView::class])`. */
@Implements(WebView.class)
public class DebugWebView extends ShadowWebView {
    public static Boolean enabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        DebugWebView.enabled = enabled;
    }
}
