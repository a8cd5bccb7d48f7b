/*
 * Hosts the number-entry step, opened through NAVIGATOR, which starts a NewQuickAccessFragment
 * with SUBSCRIPTION_PROCESS set to true. While the screen is open, each back stack change copies
 * the top fragment's title into the toolbar. An OK result for request 1001 is handed back to this
 * activity's own caller, and then the activity closes.
 */
package com.norrifen.activity.features.numberVerification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.BaseFragment
import androidx.core.os.bundleOf
import com.norrifen.activity.features.login.view.NewQuickAccessFragment

/**
 * NumberVerificationActivity hosting the number verification fragments
 * */
class NumberVerificationActivity : BaseActivity() {

    companion object {
        /**
         * Never reassigned in the shown code, so getRequestCode returns 1000 on every call.
         */
        private var requestCode = 1000
        val NAVIGATOR = NumberVerificationActivityNavigator()

        fun getRequestCode(): Int {
            return requestCode
        }
    }

    /** shows the title of the top fragment in the toolbar whenever the back stack changes **/
    private fun registerBackStackListener() {
        try {
            supportFragmentManager.addOnBackStackChangedListener {
                // The last entry of fragments is taken as the top one. Entries that are not a
                // BaseFragment are skipped, and a fragment with an empty title leaves the toolbar
                // showing its previous text.
                val fragmentList = supportFragmentManager.fragments
                if (fragmentList.size > 0
                    && fragmentList[fragmentList.size - 1] is BaseFragment
                ) {
                    if ((fragmentList[fragmentList.size - 1] as BaseFragment).getTitle().isNotEmpty()
                    ) {
                        findViewById<AppCompatTextView>(ViewIds.toolbar_title).text =
                            (fragmentList[fragmentList.size - 1] as BaseFragment).getTitle()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("javaClass", Log.getStackTraceString(e));
        }
    }

    override fun createFragment(): BaseFragment {
        // Each call to createFragment adds one more back stack listener.
        registerBackStackListener()
        return NewQuickAccessFragment.createInstance(bundleOf("SUBSCRIPTION_PROCESS" to true))
    }

    override fun init() {
    }

    /** The SMS-code step (1001) answers here; its result goes on to this screen's caller. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for 1001 is passed on, with the same data. A cancel, or any other
        // request code, leaves this screen open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun showsBackButton(): Boolean {
        return true
    }

    override fun getTitleText(): String {
        return getString(R.string.enter_your_number)
    }

    class NumberVerificationActivityNavigator internal constructor() {

        fun createIntent(context: Context): Intent {
            return Intent(context, NumberVerificationActivity::class.java)
        }

        /**
         * Delegates to the companion, so it returns 1000.
         */
        fun getRequestCode(): Int {
            return NumberVerificationActivity.getRequestCode()
        }
    }



}
