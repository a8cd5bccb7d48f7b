/* Stand-in for the RoundButton widget library (com.marozzi.roundbutton, not on Maven Central): a button that morphs into a progress state and back, with the members the app calls. */
package com.marozzi.roundbutton;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class RoundButton extends AppCompatButton {

    /** Hears the morphing animations. */
    public interface ButtonAnimationListener {
        void onShowResultState();
        void onApplyMorphingEnd();
        void onRevertMorphingEnd();
        void onShowProgress();
    }

    private ButtonAnimationListener listener;
    private boolean morphed;
    private CharSequence label;

    public RoundButton(Context context) { super(context); }

    public RoundButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setButtonAnimationListener(ButtonAnimationListener listener) { this.listener = listener; }

    /** Whether the button is morphed into its progress state. */
    public boolean isMorphed() { return morphed; }

    /** Morphs into the progress state. */
    public void startAnimation() {
        if (morphed) return;
        morphed = true;
        label = getText();
        setText("\u2026");
        if (listener != null) { listener.onApplyMorphingEnd(); listener.onShowProgress(); }
    }

    /** Reverts to the button. */
    public void revertAnimation() {
        if (!morphed) return;
        morphed = false;
        setText(label);
        if (listener != null) listener.onRevertMorphingEnd();
    }

    /** Stops the progress state. */
    public void stopAnimation() {
        if (!morphed) return;
        morphed = false;
        setText(label);
    }
}
