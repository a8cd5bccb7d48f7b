/*
 * Hosts the reset-password confirmation screen with no toolbar and newBlueColor as its theme
 * colour. It passes the launching intent's extras unchanged to
 * NewResetPasswordConfirmFragment.newInstance, so callers should build that intent with newIntent.
 */
package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.login.data.ResetType

class NewResetPasswordConfirmActivity : BaseActivity() {

    override fun createFragment(): NewResetPasswordConfirmFragment {
        return NewResetPasswordConfirmFragment.newInstance(intent.extras)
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
         * ForgotType and ResetType both go in as Serializable extras. FORGOT_SCREEN_TYPE is the
         * same key that NewResetPasswordActivity's intent uses.
         */
        fun newIntent(context: Context, forgotType: ForgotType, resetType: ResetType): Intent {
            val intent = Intent(context, NewResetPasswordConfirmActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("FORGOT_SCREEN_TYPE", forgotType)
            bundle.putSerializable("RESET_TYPE", resetType)
            intent.putExtras(bundle)
            return intent
        }
    }
}
