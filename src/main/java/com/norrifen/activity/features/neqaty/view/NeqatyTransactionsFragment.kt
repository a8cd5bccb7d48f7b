/*
 * Hosts a NeqatyHistoryFragment child, fades the container background between two colors, and
 * turns the view model's transaction response into expiry lines in expiryText. The toolbar's right
 * action opens a date range picker. The picker's selection is posted on the default EventBus as a
 * NeqatyDateFilterEvent instead of being applied here.
 */
package com.norrifen.activity.features.neqaty.view

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.observeFailure
import com.norrifen.activity.core.platform.BaseBindingFragment
import com.norrifen.activity.databinding.FragmentNeqatyTransactionsBinding
import com.norrifen.activity.features.neqaty.data.local.NeqatyDateFilterEvent
import com.norrifen.activity.features.neqaty.data.remote.response.NeqatyTransactionResponse
import com.norrifen.activity.features.neqaty.viewmodel.NeqatySouqViewModel
import com.norrifen.activity.features.support.view.SupportToolBar
import dates.DotnetDateParser
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class NeqatyTransactionsFragment : BaseBindingFragment<FragmentNeqatyTransactionsBinding>(FragmentNeqatyTransactionsBinding::inflate) {
   
    private val viewModel: NeqatySouqViewModel by viewModel() // is used in onViewCreated

   
    /**
     * Never cleared, so each non-empty response appends at most one more expiry line for the life
     * of this fragment instance.
     */
    private var items = arrayListOf<NeqatyHistoryFragment.Item>()


   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
        observe(this, viewModel.transactionsResponse()) { handleNeqatyTransactionResponse(it) }
        observeFailure(this, viewModel.failure) { processFailure(it) }

        animateBackgroundColor(R.color.neqatyTransactionsStart, R.color.neqatyTransactionsEnd)

        // Skipped after recreation because the child fragment manager restores the history
        // fragment itself. commitNow attaches it synchronously, and a missing desiredTransaction
        // argument reads as 0.
        if (savedInstanceState == null) childFragmentManager.beginTransaction()
            .replace(R.id.neqatyHistory, NeqatyHistoryFragment.newInstance(requireArguments().getInt("desiredTransaction"))).commitNow()

        (activity as NeqatyTransactionsActivity).addToolbarItem(object :
            SupportToolBar.ToolbarListener {
            // The enclosing cast requires the host to be NeqatyTransactionsActivity and throws
            // ClassCastException otherwise.
            override fun onRightActionPressed() {
                DatePickerFragment.newInstance(object : DatePickerFragment.DateRangeListener {
                    override fun onDateRangeSelected(startDate: String, endDate: String) {
                        // The filtering is done by EventBus subscribers of NeqatyDateFilterEvent.
                        // The event carries the type read from NeqatyTransactionsActivity when the
                        // range is picked.
                        EventBus.getDefault().post(
                            NeqatyDateFilterEvent(
                                NeqatyTransactionsActivity.getCurrentType(),
                                startDate,
                                endDate
                            )
                        )
                    }
                }, "", "").show(parentFragmentManager, "date")
            }
        })
    }

    private fun animateBackgroundColor(fromColorRes: Int, toColorRes: Int) {
        // Through the backgroundColor property, ArgbEvaluator blends each ARGB channel between the
        // two resolved colors. This runs on every view creation.
        val colorAnimation = ObjectAnimator.ofObject(
            binding.container,
            "backgroundColor",
            ArgbEvaluator(),
            ContextCompat.getColor(requireContext(), fromColorRes),
            ContextCompat.getColor(requireContext(), toColorRes)
        )
        colorAnimation.duration = 1000 // Animation duration in milliseconds
        colorAnimation.start()
    }

    private fun handleNeqatyTransactionResponse(response: NeqatyTransactionResponse?) {
        hideLoading()
        response?.transactionList?.let { transactions ->
            if (transactions.isNotEmpty()) {
                // Each transDate needs milliseconds and a numeric zone offset. A non-matching
                // string makes parse throw ParseException, which is not caught here.
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK)
                // Keyed by parsed instant, so transactions sharing a timestamp keep only the last
                // one's points.
                val transactionDateToPoints = HashMap<Date, String>()
                for (transaction in transactions) {
                    transactionDateToPoints[sdf.parse(transaction.transDate)] = transaction.points
                }
                // Safe from an empty-collection failure because the list was checked non-empty
                // above.
                val oldestTransaction = Collections.min(transactionDateToPoints.keys.toList())
                val points = transactionDateToPoints[oldestTransaction]
                val oldestTransactionDateString = DotnetDateParser.formatDate(sdf.format(oldestTransaction))
                val updatedList = arrayListOf<NeqatyHistoryFragment.Item>()
                // For example, points 120 and a formatted date D give the value 120-D.
                if (!points.isNullOrEmpty() && oldestTransactionDateString.isNotEmpty()) {
                    updatedList.add(
                        NeqatyHistoryFragment.Item(
                            NeqatyHistoryFragment.NeqatyType.WILL_EXPIRE_IN,
                            "$points-$oldestTransactionDateString"
                        )
                    )
                }
                items.addAll(updatedList)
                // Splits at the first hyphen: 120-D fills neqaty_will_expire with 120 and D, and
                // any hyphens in the date stay on the date side.
                binding.expiryText.text = items.joinToString("\n") { getString(R.string.neqaty_will_expire, it.value.substringBefore("-"), it.value.substringAfter("-")) }
            }
        }
    }

    class TabItem(
        var tabTitle: String,
        var key: String,
        private var enabled: Boolean,
        var subtitle: String? = ""
    )

    companion object {
        fun newInstance(desiredTransaction: Int, list: ArrayList<NeqatyHistoryFragment.Item>): NeqatyTransactionsFragment =
            NeqatyTransactionsFragment().apply {
                arguments = Bundle().apply {
                    putInt("desiredTransaction", desiredTransaction)
                    putSerializable("value", list)
                }
            }
    }

}
