/*
 * Hosts NewLoginFragment as its screen, without a back button and with newBlueColor as its theme
 * color; createIntent builds the Intent that starts it from any Context.
 */
package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import androidx.annotation.ColorRes
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity

class NewLoginActivity : BaseActivity() {

    override fun createFragment() = NewLoginFragment()

    override fun init() {

    }

    /**
     * Login offers no back button.
     */
    override fun showsBackButton(): Boolean = false

    @ColorRes
    override fun getThemeColor(): Int = R.color.newBlueColor

    companion object {

        fun createIntent(context: Context) = Intent(context, NewLoginActivity::class.java)
    }

}
