/*
 * Wraps the androidx biometric prompt for one fragment. The constructor builds the prompt and its
 * dialog texts once. Each authentication outcome is turned into one of the four
 * BiometricPromptCallback calls, delivered on the main executor of the fragment's context.
 * getCapability and isAvailable both ask BiometricManager about weak biometrics: the first maps
 * every status to an enum value, and the second keeps only success or not. authenticate runs that
 * same availability check first and reports a resource message through onError instead of showing
 * the prompt.
 */
package com.norrifen.activity.core.biometric

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import javax.crypto.Cipher

class BiometricPromptHelper(
    private val fragment: Fragment,
    private val callback: BiometricPromptCallback
) {
    //region BiometricPrompt members
    private lateinit var biometricPrompt: BiometricPrompt
    /**
     * Filled by setUpPrompt together with biometricPrompt, and reused by every authenticate call.
     */
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    //endregion

    init {
        setUpPrompt()
    }

    /**
     * requireContext throws if the fragment is not attached, so the helper can only be constructed
     * while its fragment has a context.
     */
    private fun setUpPrompt() {
        val executor = ContextCompat.getMainExecutor(fragment.requireContext())
        biometricPrompt = BiometricPrompt(
                fragment, executor, object : BiometricPrompt.AuthenticationCallback() {

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Three codes count as the user backing out, including a press on the negative
                // button set below. Every other code passes the system's error text to onError.
                when (errorCode) {
                    BiometricPrompt.ERROR_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                    BiometricPrompt.ERROR_USER_CANCELED -> callback.onCancel()
                    else -> callback.onError(errString.toString())
                }
            }

            // Reports an attempt that was read but not recognised. The prompt remains open, so
            // this can fire several times before success or an error.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                callback.onAuthenticationFailed()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                callback.onSuccess()
            }

        })

        // The negative button text is set because no device-credential fallback is allowed here.
        // Turning confirmation off lets a passive biometric succeed without an extra tap.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(fragment.getString(R.string.biometric_title))
                .setSubtitle(fragment.getString(R.string.biometric_subtitle))
                .setDescription(fragment.getString(R.string.biometric_description))
                .setNegativeButtonText(fragment.getString(R.string.biometric_negative_button))
                .setConfirmationRequired(false)
                .build()
    }

    /**
     * Status codes outside the listed ones fall back to UNKNOWN, just as BIOMETRIC_STATUS_UNKNOWN
     * does.
     */
    fun getCapability(): BiometricCapability {
        return when (BiometricManager.from(fragment.requireContext())
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> BiometricCapability.AVAILABLE
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> BiometricCapability.NO_HARDWARE
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> BiometricCapability.HARDWARE_UNAVAILABLE
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometricCapability.NO_BIOMETRICS_ENROLLED
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> BiometricCapability.SECURITY_UPDATE_REQUIRED
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> BiometricCapability.UNSUPPORTED
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> BiometricCapability.UNKNOWN
            else -> BiometricCapability.UNKNOWN
        }
    }

    fun isAvailable(): Boolean {
        return BiometricManager.from(fragment.requireContext())
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * With a non-null cipher the prompt is bound to it through a CryptoObject; with null it
     * authenticates without crypto. In both cases success is reported only through onSuccess,
     * which carries no result.
     */
    fun authenticate(cipher: Cipher?) {
        if (isAvailable()) {
            if (cipher != null) {
                val cryptoObject = BiometricPrompt.CryptoObject(cipher)
                biometricPrompt.authenticate(promptInfo, cryptoObject)
            } else {
                biometricPrompt.authenticate(promptInfo)
            }
        } else {
            callback.onError(fragment.getString(R.string.biometric_unavailable))
        }
    }

    interface BiometricPromptCallback {
        fun onAuthenticationFailed()
        fun onError(message: String)
        fun onCancel()
        fun onSuccess()
    }

    enum class BiometricCapability {
        AVAILABLE,
        NO_HARDWARE,
        HARDWARE_UNAVAILABLE,
        NO_BIOMETRICS_ENROLLED,
        SECURITY_UPDATE_REQUIRED,
        UNSUPPORTED,
        UNKNOWN
    }
}
