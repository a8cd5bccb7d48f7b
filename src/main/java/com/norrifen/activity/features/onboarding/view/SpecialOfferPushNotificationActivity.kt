/*
 * Hosts a SpecialOfferPushNotificationFragment full screen with no toolbar, and it has no setup of
 * its own.
 */
package com.norrifen.activity.features.onboarding.view

import android.content.Context
import android.content.Intent
import com.norrifen.activity.core.platform.BaseActivity

class SpecialOfferPushNotificationActivity : BaseActivity() {

    /**
     * The body is empty and super is not called, so the back button does not close this screen.
     */
    override fun onBackPressed() {}

    override fun init() {}

    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            return Intent(context, SpecialOfferPushNotificationActivity::class.java)
        }
    }

    override fun shouldShowToolbar() = false

    override fun createFragment(): SpecialOfferPushNotificationFragment {
        return SpecialOfferPushNotificationFragment()
    }

}
