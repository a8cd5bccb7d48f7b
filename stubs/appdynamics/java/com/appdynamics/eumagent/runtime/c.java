/* Stand-in for the AppDynamics agent runtime (not on Maven Central): the instrumentation hooks the app calls; each does the plain call it wraps, the agent's reporting left out. */
package com.appdynamics.eumagent.runtime;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class c {
    private c() {}

    /** Instrumented setOnClickListener, as BottomSheetOneAction calls it. */
    public static void C(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    /** Instrumented setOnClickListener. */
    public static void w(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    /** Page-finished hook of a WebViewClient. */
    public static void i(WebViewClient client, WebView view, String url) {}

    /** Hook before a WebView loads a URL. */
    public static void d(WebView view) {}
}
