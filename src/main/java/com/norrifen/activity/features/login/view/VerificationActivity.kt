package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.BaseFragment

/**
 *  Verification Activity which hosts the verification fragment
 * */
class VerificationActivity : BaseActivity() {

    /** builds the intent that launches this activity **/
    companion object {
        val NAVIGATOR = VerificationActivityNavigator()
    }

    /** Msisdn received from the launching intent **/
    private var msisdn = ""

    /** otp token received from the launching intent **/
    private var otpToken: String? = null

    /** authentication response received from the launching intent **/
    lateinit var authResponse: AuthResponse

    override fun init() {

    }

    private fun buildFragment(): BaseFragment {
        // The OTP path wins whenever an OTP_TOKEN extra was read. Otherwise authResponse must have
        // come from AUTH_RESPONSE, because reading an unset lateinit property throws.
        return if (otpToken != null) VerificationFragment.FACTORY.newInstanceWithOtp(msisdn, flag("IS_NUMBER_VERIFICATION_PROCESS"), flag("IS_BUY_ADDON_PROCCESS"), flag("IS_LOW_BALANCE"), otpToken!!)
        else VerificationFragment.FACTORY.newInstanceWithAuth(
            msisdn,
            flag("IS_NUMBER_VERIFICATION_PROCESS"), flag("IS_BUY_ADDON_PROCCESS"), flag("IS_LOW_BALANCE"), authResponse
        )
    }

    /** A mode flag given in the extras of createIntent, named as the fragment names it. */
    private fun flag(name: String) = intent.getBooleanExtra(name, false)

    /**
     * reads the Msisdn, otp token and auth response from the intent extras and shows the verification fragment
     *  *
     * @param savedInstanceState bundle */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extras are read before buildFragment runs, since the fragment is built from msisdn,
        // otpToken and authResponse.
        intent.extras?.also { extras ->
            extras.getString("msisdn")?.also { msisdn = it }
            extras.getString("OTP_TOKEN")?.also { otpToken = it }
            extras.getParcelable<AuthResponse>("AUTH_RESPONSE")?.also {
                authResponse = it
            }
        }
        showInitialFragment(savedInstanceState, buildFragment())
    }

    override fun showsBackButton(): Boolean {
        return true
    }

    override fun getTitleText(): String {
        return getString(R.string.verify_my_number)
    }

    override fun createFragment(): BaseFragment? {
        return null
    }

    class VerificationActivityNavigator {
        /**
         * The given extras are copied first, so the msisdn and AUTH_RESPONSE put below replace any
         * same-named keys in them. OTP_TOKEN can only arrive through extras.
         */
        fun createIntent(context: Context, msisdn: String, authResponse: AuthResponse, extras: Bundle?): Intent {
            return Intent(context, VerificationActivity::class.java).also { intent ->
                extras?.let(intent::putExtras)
                intent.putExtra("msisdn", msisdn)
                intent.putExtra("AUTH_RESPONSE", authResponse)
            }
        }
    }
}
