/*
 * Shows the transactions fragment under a toolbar with a title and an optional filter action. The
 * tab index and the list come from companion fields that createIntent sets, not from Intent
 * extras, so createIntent must run before the activity builds its fragment. Those fields are
 * shared by every instance and keep their values between launches. currentType is a separate
 * shared slot with a getter and a setter.
 */
package com.norrifen.activity.features.neqaty.view

import android.content.Context
import android.content.Intent
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.ToolbarActivity
import com.norrifen.activity.core.platform.ToolbarItem
import com.norrifen.activity.core.util.ActivityTracker
import com.norrifen.activity.features.support.view.SupportToolBar

class NeqatyTransactionsActivity : ToolbarActivity() {

	override fun getToolbarTitle(): String =
		resources.getString(R.string.neqatyTransactionsTitle)

	override fun getToolbarLayoutId(): Int = R.layout.activity_toolbar

	/**
	 * Reads the values stored by createIntent. If the activity is started without it, the tab is 0
	 * and the values are empty.
	 */
	override fun createFragment(): NeqatyTransactionsFragment = NeqatyTransactionsFragment.newInstance(tabIndex, transactionValues)

	override fun onResume() {
		super.onResume()
		ActivityTracker.trackScreen(this)
	}

	fun addToolbarItem(listener: SupportToolBar.ToolbarListener) {
		// The filter icon calls back the listener the caller passes in.
		setToolbarAction(ToolbarItem(R.drawable.ic_neqaty_filter, listener))
	}

	override fun getContentLayoutId(): Int = R.layout.activity_toolbar

	companion object {

		private var tabIndex: Int = 0
		/**
		 * The caller's list is kept by reference, so later changes the caller makes to it are seen
		 * by createFragment.
		 */
		private var transactionValues: ArrayList<NeqatyHistoryFragment.Item> = ArrayList()
		private var currentType: NeqatyHistoryFragment.NeqatyType? = null

		fun createIntent(context: Context, tabIndex: Int, transactionValues: ArrayList<NeqatyHistoryFragment.Item>): Intent {
			this.tabIndex = tabIndex
			this.transactionValues = transactionValues
			return Intent(context, NeqatyTransactionsActivity::class.java)
		}

		/**
		 * createIntent never resets this value, so it stays in place across launches until
		 * setCurrentType changes it.
		 */
		fun getCurrentType(): NeqatyHistoryFragment.NeqatyType? = currentType

		fun setCurrentType(type: NeqatyHistoryFragment.NeqatyType?) {
			currentType = type
		}
	}

}
