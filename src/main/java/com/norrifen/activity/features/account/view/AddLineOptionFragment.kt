package com.norrifen.activity.features.account.view

import android.os.Bundle
import android.view.View
import com.norrifen.activity.R
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.dashboard.view.dashboard.data.DeepLink
import org.koin.android.ext.android.inject

/** Ways to add a line: join a line registered under the user's ID, or get a new one from the plans. */
class AddLineOptionFragment : BaseFragment() {

    private val navigator: Navigator by inject()

    override fun getLayoutId() = R.layout.fragment_add_line_option

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.addLineSync).setOnClickListener {
            parentFragmentManager.beginTransaction().replace(R.id.fragmentContainer, SyncLinesFragment()).addToBackStack(null).commit()
        }
        view.findViewById<View>(R.id.addLineNew).setOnClickListener {
            navigator.openDeepLink(requireActivity(), DeepLink.MOBILE_PLANS_PREPAID.link)
        }
    }
}
