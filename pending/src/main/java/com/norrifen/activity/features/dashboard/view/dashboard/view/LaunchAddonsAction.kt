/*
 * No-argument action that, when invoked, opens the add-ons pager screen from the dashboard
 * fragment's host activity, starting on the voice-and-internet category.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import com.norrifen.activity.features.shop.data.BundleCategory
import com.norrifen.activity.features.shop.view.AddonsViewPagerActivity

internal class LaunchAddonsAction(private val fragment: DashBoardFragmentCompose) : () -> Unit {

    private fun launchAddons() {
        // requireActivity throws if the fragment is not attached, so invoking this action before
        // attach or after detach fails.
        val context = fragment.requireActivity()
        // The 0 is passed to createIntent as it stands, beside the fixed bundle category.
        context.startActivity(
            AddonsViewPagerActivity.createIntent(
                context,
                0,
                BundleCategory.VOICE_AND_INTERNET
            )
        )
    }

    override fun invoke() {
        launchAddons()
    }
}
