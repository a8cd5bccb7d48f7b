/*
 * Shows a sign-in dialog that waits for a fingerprint through a FingerprintAuthenticator and
 * reports the outcome to an AutoLoginListener. The caller sets the crypto object, listener and
 * stage before the dialog is shown. onCreateView then builds the authenticator around the icon and
 * status views and lays out the buttons for the current stage. onResume and onPause start and stop
 * listening, so the sensor is only active while the dialog is in the foreground. A match arrives
 * through completeAuthentication, which triggers auto-login and closes the dialog. Cancelling
 * notifies the listener, and in fingerprint stage the secondary button posts a cancel event on
 * EventBus.
 */
package com.norrifen.activity.core.fingerprint

import android.content.Context
import android.content.SharedPreferences
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import com.norrifen.activity.NorrifenApp
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseDialogFragment
import events.FingerprintCancelEvent
import org.greenrobot.eventbus.EventBus

class FingerprintAuthenticationDialogFragment : BaseDialogFragment(), TextView.OnEditorActionListener, FingerprintAuthenticator.FingerprintCallback {

    /**
     * This map is emptied in onDestroyView, so cached views do not outlive the fragment's view.
     */
    public override val viewCache = mutableMapOf<Int, View>()

    interface AutoLoginListener {
        fun onCancelled()
        fun onAutoLogin()
    }

    private var authListener : AutoLoginListener? = null
    private var authenticator: FingerprintAuthenticator? = null
    private var cancelButton: Button? = null
    private var secondaryButton: Button? = null
    /**
     * Call setStage before the view is created, because updateStageViews reads it in onCreateView
     * and onResume reads it before it starts listening.
     */
    private var stage = Stage.FINGERPRINT
    private var fingerprintContainer: View? = null
    private var passwordField: EditText? = null
    private var checkBox: CheckBox? = null
    private var fingerprintPrompt: TextView? = null
    private var newFingerprintMessage: TextView? = null
    /**
     * This is passed unchanged to startListening. If setCryptoObject was never called, null is
     * passed.
     */
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private var inputMethodManager  : InputMethodManager? = null

    private var preferences: SharedPreferences? = null

    enum class Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    /**
     * Does nothing when the input method manager or the password field is null.
     */
    private fun showPasswordKeyboard(){
        inputMethodManager?.showSoftInput(passwordField, 0)
    }

    private val showKeyboardRunnable: Runnable = Runnable { showPasswordKeyboard() }

    fun setCryptoObject(cryptoObject: FingerprintManager.CryptoObject) {
        this.cryptoObject = cryptoObject
    }

    fun setAutoLoginListener(listener: AutoLoginListener) {
        this.authListener = listener
    }

    fun setStage(stage: Stage) {
        this.stage = stage
    }

    /**
     * The authenticator calls this after a successful match. The listener runs first, and the
     * dialog is dismissed only while still attached. The state-loss variant lets the dismissal go
     * through even after state has been saved. Any exception from either step is caught and
     * dropped.
     */
    override fun completeAuthentication() {
        try {
            authListener?.onAutoLogin()
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        } catch (e : Exception) {}
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both lookups need a context, so they are done when the fragment attaches.
        inputMethodManager = context.getSystemService(InputMethodManager::class.java)
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a normal-style light Material dialog theme, which keeps the title that onCreateView
        // sets.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        dialog?.setTitle(getString(R.string.sign_in))

        val v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false)

        secondaryButton = v.findViewById(R.id.second_dialog_button)
        secondaryButton?.setOnClickListener {
            // In fingerprint mode the secondary button cancels the fingerprint prompt
            if (stage == Stage.FINGERPRINT) {
                EventBus.getDefault().post(FingerprintCancelEvent)
                dismiss()
            }
        }

        fingerprintContainer = v.findViewById(R.id.fingerprint_container)

        // The fingerprint service is taken from the application instance, not from the fragment's
        // context.
        val fingerPrintManager = NorrifenApp.getInstance().getSystemService(FingerprintManager::class.java)
        val iconImageView = v.findViewById<ImageView>(R.id.fingerprint_icon)
        val statusTextView = v.findViewById<TextView>(R.id.fingerprint_status)
        authenticator = FingerprintAuthenticator(fingerPrintManager, iconImageView, statusTextView, this)

        // Runs after secondaryButton and fingerprintContainer are assigned, so its null-safe calls
        // reach them.
        updateStageViews()

        return v
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onPause() {
        super.onPause()
        // Stopping here and restarting in onResume ties each sensor session to the dialog being in
        // the foreground.
        authenticator?.stopListening()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        if (stage == Stage.FINGERPRINT) {
            // Only the fingerprint stage listens for the sensor. Password and new-enrollment
            // stages leave it idle.
            authenticator?.startListening(cryptoObject)
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCancel() {
        // Forwards a dialog cancel to the listener.
        authListener?.onCancelled()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved and super is not called
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Returns true, consuming the event, only for the Go action. Any other action returns false
     * and gets default handling.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent): Boolean  = actionId == EditorInfo.IME_ACTION_GO

    /**
     * A reset from the authenticator leaves the dialog's views and stage unchanged.
     */
    override fun onAuthenticationReset() {

    }

    /**
     * For example, in PASSWORD stage the secondary button reads OK and the fingerprint container
     * is gone. NEW_FINGERPRINT_ENROLLED does the same and also shows the new-fingerprint message
     * and the checkbox.
     */
    private fun updateStageViews() {
        when (stage) {
            Stage.FINGERPRINT -> {
                cancelButton?.setText(R.string.cancel)
                secondaryButton?.setText(R.string.use_password)
                fingerprintContainer?.visibility = View.VISIBLE
            }
            Stage.NEW_FINGERPRINT_ENROLLED, Stage.PASSWORD -> {
                cancelButton?.setText(R.string.cancel)
                secondaryButton?.setText(R.string.ok)
                fingerprintContainer?.visibility = View.GONE

                if (stage == Stage.NEW_FINGERPRINT_ENROLLED) {
                    fingerprintPrompt?.visibility = View.GONE
                    newFingerprintMessage?.visibility = View.VISIBLE
                    checkBox?.visibility = View.VISIBLE
                }
            }
        }
    }

}
