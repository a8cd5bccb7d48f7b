/*
 * Adds two tabs and swaps the matching fragment into the container whenever a tab is selected. The
 * starting tab comes from the TAB extra that createIntent sets to 0 for services or 1 for content.
 */
package com.norrifen.activity.features.services.activesubscription.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.norrifen.activity.R

/** Hosts the line's active services and its content subscriptions, one tab each. */
class ActiveSubscriptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_subscription)
        val tabs = findViewById<TabLayout>(R.id.subscriptionTabs)
        tabs.addTab(tabs.newTab().setText(R.string.active_services))
        tabs.addTab(tabs.newTab().setText(R.string.content_subscriptions))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The first tab is selected as it is added, before the listener is there.
        val start = intent.getIntExtra(TAB, 0)
        // On first creation, tab 0 is shown directly because it is already selected and would not
        // fire onTabSelected; any other tab is selected, which fires the listener. After
        // recreation nothing is done here, and the fragment manager's restored fragment stays.
        if (savedInstanceState == null) if (start == 0) show(0) else tabs.getTabAt(start)?.select()
    }

    private fun show(position: Int) {
        // Tab 0 gets the services fragment with empty list arguments; any other position gets the
        // content fragment.
        val fragment: Fragment = if (position == 0) {
            ActiveSubscriptionServicesFragment().apply {
                arguments = bundleOf("ACTIVE_SUBS_LIST" to ArrayList<Nothing>(), "ACTIVE_SUBMAN_LIST" to ArrayList<Nothing>())
            }
        } else ActiveSubscriptionSelectionContentFragment()
        // commitNow runs the replace at once, and replace removes whatever fragment the container
        // held.
        supportFragmentManager.beginTransaction().replace(R.id.subscriptionContainer, fragment).commitNow()
    }

    companion object {
        private const val TAB = "TAB"

        /**
         * contentTab true opens the content tab.
         */
        fun createIntent(context: Context, contentTab: Boolean = false): Intent =
            Intent(context, ActiveSubscriptionActivity::class.java).putExtra(TAB, if (contentTab) 1 else 0)
    }
}
