/*
 * Draws one tab of loyalty history as plain text rows, earned or redeemed, from the shared history
 * LiveData. A tab click or the initial argument goes through select, which records the type, tells
 * the hosting activity, marks the tab and asks the view model to load. A date filter arrives as an
 * EventBus event and reloads the same type with that range. The observer redraws the whole list on
 * each response.
 */
package com.norrifen.activity.features.neqaty.view

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.neqaty.data.local.NeqatyDateFilterEvent
import com.norrifen.activity.features.neqaty.viewmodel.NeqatySouqViewModel
import dates.DotnetDateParser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable

/** The earned and redeemed tabs: the customer's transactions of the chosen type, narrowed by the date filter. */
class NeqatyHistoryFragment : BaseFragment() {

    /**
     * WILL_EXPIRE_IN is never selected here; only EARNED and REDEEMED have tabs.
     */
    enum class NeqatyType { EARNED, REDEEMED, WILL_EXPIRE_IN }

    data class Item(val type: NeqatyType, val value: String) : Serializable

    private val viewModel: NeqatySouqViewModel by viewModel()
    /**
     * Read again when rows are drawn, so the sign follows the tab shown at that moment rather than
     * the one that was requested.
     */
    private var type = NeqatyType.EARNED

    override fun getLayoutId() = R.layout.fragment_neqaty_history

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.earnedTab).setOnClickListener { select(NeqatyType.EARNED) }
        view.findViewById<View>(R.id.redeemedTab).setOnClickListener { select(NeqatyType.REDEEMED) }
        observe(viewModel.history) { response ->
            val list = view.findViewById<LinearLayout>(R.id.historyList)
            // The list is cleared first, so each response replaces the earlier rows instead of
            // adding to them.
            list.removeAllViews()
            val transactions = response?.transactionList.orEmpty()
            transactions.forEach {
                list.addView(TextView(requireContext()).apply {
                    // Example: points "25" shows as "-25" on the redeemed tab and "+25" on the
                    // earned tab.
                    text = getString(R.string.neqaty_row, (if (type == NeqatyType.REDEEMED) "-" else "+") + it.points,
                        DotnetDateParser.formatDate(it.transDate), it.description)
                    setPadding(0, 16, 0, 16)
                })
            }
            // A null response counts as empty, so the empty view is shown.
            view.findViewById<View>(R.id.historyEmpty).visibility = if (transactions.isEmpty()) View.VISIBLE else View.GONE
        }
        observe(viewModel.failure) { processFailure(it) }
        // Tab argument 1 opens the redeemed tab; any other value, including a missing one (read as
        // 0), opens the earned tab.
        select(if (requireArguments().getInt(TAB) == 1) NeqatyType.REDEEMED else NeqatyType.EARNED)
    }

    /**
     * A tab click passes no dates, so switching tabs loads with null start and end dates and drops
     * any date filter.
     */
    private fun select(type: NeqatyType, startDate: String? = null, endDate: String? = null) {
        this.type = type
        NeqatyTransactionsActivity.setCurrentType(type)
        requireView().findViewById<View>(R.id.earnedTab).isSelected = type == NeqatyType.EARNED
        requireView().findViewById<View>(R.id.redeemedTab).isSelected = type == NeqatyType.REDEEMED
        viewModel.loadHistory(type, startDate, endDate)
    }

    @Subscribe
    fun onEvent(event: NeqatyDateFilterEvent) {
        // An event for the other type, or with a null type, is ignored.
        if (event.type == type) select(type, event.startDate, event.endDate)
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so a filter posted while the fragment is stopped is not
        // received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    companion object {
        private const val TAB = "tab"

        fun newInstance(tab: Int) = NeqatyHistoryFragment().apply { arguments = Bundle().apply { putInt(TAB, tab) } }
    }
}
