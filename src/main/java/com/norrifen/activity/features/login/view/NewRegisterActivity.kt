/*
 * Hosts a new NewRegisterFragment in a BaseActivity with no back button and the newBlueColor theme
 * colour; createIntent builds the explicit launch intent, and init does nothing.
 */
package com.norrifen.activity.features.login.view

import android.content.Context
import android.content.Intent
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity

class NewRegisterActivity : BaseActivity() {
    override fun showsBackButton(): Boolean = false

    override fun getThemeColor(): Int {
        return R.color.newBlueColor
    }

    override fun createFragment(): NewRegisterFragment = NewRegisterFragment()

    override fun init() {
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, NewRegisterActivity::class.java)
    }
}
