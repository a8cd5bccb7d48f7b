/*
 * Hosts the quick-access OTP step. createIntent packs the number, the auth response and the
 * subscription flag into one extras bundle, and createFragment hands that bundle to
 * NewQuickAccessOTPFragment.newInstance as it is. The screen uses the new blue theme color and
 * hides the toolbar, the same as the Iqama screen.
 */
package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseActivity

class NewQuickAccessOTPActivity : BaseActivity() {

    companion object {
        fun createIntent(
            context: Context,
            msisdn: String, authResponse: AuthResponse,
            subscriptionProcess: Boolean
        ): Intent {
            return Intent(context, NewQuickAccessOTPActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putString("MSISDN", msisdn)
                // The auth response travels as a Parcelable, so it must fit within the intent's
                // transaction size limits.
                bundle.putParcelable("AUTH_RESPONSE", authResponse)
                bundle.putBoolean("SUBSCRIPTION_PROCESS", subscriptionProcess)
                putExtras(bundle)
            }
        }
    }

    override fun createFragment(): NewQuickAccessOTPFragment {
        return NewQuickAccessOTPFragment.newInstance(intent.extras)
    }

    override fun init() {}

    override fun getThemeColor(): Int {
        return R.color.newBlueColor
    }

    override fun shouldShowToolbar(): Boolean = false
}
