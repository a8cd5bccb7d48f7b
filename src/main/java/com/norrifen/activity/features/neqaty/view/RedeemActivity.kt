/*
 * Hosts RedeemFragment under a titled toolbar and reports the screen to ActivityTracker on every
 * resume. The transaction id and points reach the fragment through companion fields set by
 * createIntent, not Intent extras.
 */
package com.norrifen.activity.features.neqaty.view

import android.content.Context
import android.content.Intent
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.ToolbarActivity
import com.norrifen.activity.core.platform.ToolbarItem
import com.norrifen.activity.core.util.ActivityTracker
import com.norrifen.activity.features.support.view.SupportToolBar

class RedeemActivity : ToolbarActivity() {

    override fun getContentLayoutId(): Int = R.layout.activity_toolbar

    override fun getToolbarTitle(): String = resources.getString(R.string.redeemTitle)

    override fun createFragment() = RedeemFragment.newInstance(transactionId, points)

    override fun getToolbarLayoutId() = R.layout.activity_toolbar

    fun setRightActionListener(listener: SupportToolBar.ToolbarListener) {
        setToolbarAction(ToolbarItem(R.drawable.ic_neqaty_info, listener))
    }

    override fun onResume() {
        super.onResume()

        ActivityTracker.trackScreen(this)
    }

    companion object {

        private var transactionId = ""
        private var points = ""

        /**
         * These fields are shared by all instances, so createFragment gets the latest call's
         * values, or empty strings if none ran in this process.
         */
        fun createIntent(context: Context, id: String, pts: String): Intent {
            transactionId = id
            points = pts
            return Intent(context, RedeemActivity::class.java)
        }
    }
}
