/*
 * Hosts the reset-password screen with no toolbar and newBlueColor as its theme colour. It passes
 * the launching intent's extras unchanged to NewResetPasswordFragment.newInstance, so the keys
 * written by newIntent are exactly what the fragment receives.
 */
package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.features.login.data.ForgotType

class NewResetPasswordActivity : BaseActivity() {

    override fun createFragment(): NewResetPasswordFragment {
        return NewResetPasswordFragment.newInstance(intent.extras)
    }

    override fun init() {
    }

    override fun shouldShowToolbar(): Boolean {
        return false
    }

    override fun getThemeColor(): Int {
        return R.color.newBlueColor
    }

    companion object {
        /**
         * The forgot type goes in as a Serializable, and the mobile number and the user name or
         * iqama go in as plain strings, each under a fixed key.
         */
        fun newIntent(context: Context, forgotType: ForgotType, mobileNo: String, userNameOrIqama: String): Intent {
            val intent = Intent(context, NewResetPasswordActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("FORGOT_SCREEN_TYPE", forgotType)
            bundle.putString("MOBILE_NO", mobileNo)
            bundle.putString("USER_NAME_OR_IQAMA", userNameOrIqama)
            intent.putExtras(bundle)
            return intent
        }
    }
}
