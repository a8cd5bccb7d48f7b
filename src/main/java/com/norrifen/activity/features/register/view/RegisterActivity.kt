/*
 * Register screen: BaseActivity hosts the RegisterFragment from createFragment, titled by the
 * register string, with a back button. Callers start it using createIntent.
 */
package com.norrifen.activity.features.register.view

import android.content.Context
import android.content.Intent

import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity

class RegisterActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, RegisterActivity::class.java)
    }
    /**
     * Needs no setup of its own here.
     */
    override fun init() {
    }
    override fun getTitleText(): String = getString(R.string.register)

    override fun showsBackButton(): Boolean = true

    override fun createFragment(): RegisterFragment = RegisterFragment()
}
