/*
 * Hosts AddLineOptionFragment in BaseActivity's screen, titled with the btn_add_line string and
 * with a back button shown; createIntent builds the Intent that starts it.
 */
package com.norrifen.activity.features.account.view

import android.content.Context
import android.content.Intent
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity

class AddLineOptionActivity : BaseActivity() {

    companion object {

        fun createIntent(
            context: Context
        ): Intent {
            return Intent(context, AddLineOptionActivity::class.java)
        }
    }

    /**
     * Left empty: no setup is needed beyond what BaseActivity does.
     */
    override fun init() {

    }

    override fun createFragment(): AddLineOptionFragment {
        return AddLineOptionFragment()
    }

    override fun getTitleText(): String {
        return getString(R.string.btn_add_line)
    }

    override fun showsBackButton(): Boolean {
      return true
    }

}
