/* Stand-in for the RoundButton widget library (com.marozzi.roundbutton, not on Maven Central): a button that morphs into a progress state and back, with the members the app calls under their names in the app's code. */
package com.marozzi.roundbutton;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class RoundButton extends AppCompatButton {

    /** Animation listener: a() result state shown, b() morph ended, c() revert ended, d() progress shown. */
    public interface i {
        void a();
        void b();
        void c();
        void d();
    }

    private i listener;
    private boolean morphed;
    private CharSequence label;

    public RoundButton(Context context) { super(context); }

    public RoundButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setButtonAnimationListener(i listener) { this.listener = listener; }

    /** Whether the button is morphed into its progress state. */
    public boolean p() { return morphed; }

    /** Morphs into the progress state. */
    public void t() {
        if (morphed) return;
        morphed = true;
        label = getText();
        setText("\u2026");
        if (listener != null) { listener.b(); listener.d(); }
    }

    /** Reverts to the button. */
    public void r() {
        if (!morphed) return;
        morphed = false;
        setText(label);
        if (listener != null) listener.c();
    }

    /** Stops the progress state. */
    public void u() {
        if (!morphed) return;
        morphed = false;
        setText(label);
    }
}
