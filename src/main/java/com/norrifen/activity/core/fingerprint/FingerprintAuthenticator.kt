/*
 * Runs one fingerprint authentication with FingerprintManager and mirrors each callback on the
 * icon and status text. startListening begins a session with a fresh CancellationSignal.
 * stopListening cancels it and marks the cancel as its own, so the error callback that follows is
 * ignored. Success goes to completeAuthentication, a failed reading to onAuthenticationReset, and
 * any other error to onCancel.
 */
package com.norrifen.activity.core.fingerprint

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.widget.ImageView
import android.widget.TextView
import com.norrifen.activity.R

/** Listens to the fingerprint reader, shows each reading on the icon and status line, and reports the outcome. */
class FingerprintAuthenticator(
    private val fingerprintManager: FingerprintManager,
    private val icon: ImageView,
    private val status: TextView,
    private val callback: FingerprintCallback
) : FingerprintManager.AuthenticationCallback() {

    interface FingerprintCallback {
        fun completeAuthentication()
        fun onCancel()
        fun onAuthenticationReset()
    }

    private var cancellationSignal: CancellationSignal? = null
    private var selfCancelled = false

    fun startListening(cryptoObject: FingerprintManager.CryptoObject?) {
        cancellationSignal = CancellationSignal()
        selfCancelled = false
        icon.setImageResource(R.drawable.ic_fingerprint)
        status.setText(R.string.fingerprint_hint)
        // With flags 0 and a null handler, the callbacks arrive on the main looper.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
    }

    fun stopListening() {
        selfCancelled = true
        cancellationSignal?.cancel()
        cancellationSignal = null
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        status.setText(R.string.fingerprint_success)
        callback.completeAuthentication()
    }

    /**
     * The finger was read but did not match. The sensor keeps listening, so this can repeat within
     * one session.
     */
    override fun onAuthenticationFailed() {
        status.setText(R.string.fingerprint_not_recognized)
        callback.onAuthenticationReset()
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
        status.text = helpString
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        // Cancelling through the signal ends in an error callback. Skipping it here keeps
        // stopListening from reporting a cancel to the callback.
        if (selfCancelled) return
        status.text = errString
        callback.onCancel()
    }
}
