/* Stand-in for the AppDynamics agent runtime (not on Maven Central): instrumented setOnClickListener, as BottomSheetOneAction calls it. */
package com.appdynamics.eumagent.runtime;

import android.view.View;

public final class c {
    private c() {}

    public static void C(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }
}
