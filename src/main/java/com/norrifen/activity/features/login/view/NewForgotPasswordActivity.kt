/*
 * Hosts the password-reset fragment with the toolbar hidden. createIntent packs the ForgotType and
 * the user name into the extras under fixed keys. createFragment passes those extras unchanged to
 * NewForgotPasswordFragment.newInstance, which must read the same two keys.
 */
package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.features.login.data.ForgotType

class NewForgotPasswordActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, forgotType: ForgotType, userName: String): Intent {
            val intent = Intent(context, NewForgotPasswordActivity::class.java)
            val bundle = Bundle()
            // putSerializable compiles only because ForgotType is Serializable.
            bundle.putSerializable("FORGOT_SCREEN_TYPE", forgotType)
            bundle.putString("USER_NAME", userName)
            intent.putExtras(bundle)
            return intent
        }
    }

    /**
     * If the activity was started without createIntent, intent.extras may be null, and that null
     * is passed on to newInstance.
     */
    override fun createFragment(): NewForgotPasswordFragment = NewForgotPasswordFragment.newInstance(intent.extras)

    override fun init() {

    }

    override fun getThemeColor() = R.color.newBlueColor

    override fun shouldShowToolbar(): Boolean {
        return false
    }
}
