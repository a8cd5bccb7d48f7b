package com.norrifen.activity.features.numberVerification

import com.norrifen.activity.R
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.features.login.view.VerificationFragment

/**
 * Verifies a friend's number ("msisdn") before an add-on is bought for it; the verified number is the
 * user it hands back.
 */
class FriendNumberActivity : BaseActivity() {

    override fun createFragment() = VerificationFragment.FACTORY.newInstanceWithAuth(
        retrievedUser(), false, true, intent.getBooleanExtra("IS_LOW_BALANCE", false),
        intent.getParcelableExtra("AUTH_RESPONSE") ?: AuthResponse()
    )

    override fun getTitleText(): String = getString(R.string.verify_my_number)

    override fun showsBackButton() = true

    fun retrievedUser(): String = intent.getStringExtra("msisdn") ?: ""
}
