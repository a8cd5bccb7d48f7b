/*
 * Shows the signed-in line's usage totals and a graph, and lets the user pick a new date range.
 * Observers on the view model's usage and failure LiveData fill the texts and the graph. The
 * picker reports a chosen range through DateRangeListener, which hides it and asks the view model
 * to load. The first load happens only when the fragment was created with usageRequested true.
 */
package com.norrifen.activity.features.dashboard.view.usage.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.dashboard.view.usage.viewmodel.UsageViewModel
import dateformat.DateFormats
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The signed-in line's usage for a date range: totals and a graph; the range picker changes the range. */
class UsageFragment : BaseFragment(), DateRangePicker.DateRangeListener {

    private val viewModel: UsageViewModel by viewModel()

    override fun getLayoutId() = R.layout.fragment_usage

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val picker = view.findViewById<DateRangePicker>(R.id.dateRangePicker)
        picker.setDateRangePickerListener(this)
        // setupDatePickers runs before every show, so each opening of the picker is prepared
        // again.
        view.findViewById<View>(R.id.changeRangeButton).setOnClickListener {
            picker.setupDatePickers()
            picker.show()
        }
        // The summary's dates are YYYYMMDD strings, and display turns them into shown dates.
        viewModel.usage.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.usageRangeText).text = getString(R.string.usage_range, display(it.startDate), display(it.endDate))
            view.findViewById<TextView>(R.id.usageTotalText).text =
                getString(R.string.usage_totals, Math.round(it.dataMb).toString(), it.voiceMinutes, it.sms)
            view.findViewById<UsageGraph>(R.id.usageGraph).setData(it.points, getString(R.string.usage_graph_format))
        }
        viewModel.failure.observe(viewLifecycleOwner) {
            // A server error shows its message. Any other failure shows its class's simple name in
            // the totals text.
            view.findViewById<TextView>(R.id.usageTotalText).text = (it as? Failure.ServerError)?.errorMessage ?: it.javaClass.simpleName
        }
        // A recreated screen skips the load, and the surviving view model's LiveData gives the
        // observers its last summary again.
        if (savedInstanceState == null && requireArguments().getBoolean(USAGE_REQUESTED)) viewModel.load()
    }

    /**
     * Splits YYYYMMDD into day, month and year, and makes the month zero-based, so "03" becomes 2.
     * A string shorter than eight characters throws.
     */
    private fun display(date: String) =
        DateFormats.formatDate(date.substring(6, 8).toInt(), date.substring(4, 6).toInt() - 1, date.substring(0, 4).toInt())

    override fun onCancel() {
        requireView().findViewById<View>(R.id.dateRangePicker).hide()
    }

    override fun onDateRangeSelected(start: String, end: String) {
        // The picker's strings go to the view model unchanged, and it parses them as yyyyMMdd.
        requireView().findViewById<View>(R.id.dateRangePicker).hide()
        viewModel.load(start, end)
    }

    companion object {
        private const val USAGE_REQUESTED = "usageRequested"

        /**
         * The only way to ask for the first load when the fragment is shown.
         */
        fun newInstance(usageRequested: Boolean) = UsageFragment().apply {
            arguments = Bundle().apply { putBoolean(USAGE_REQUESTED, usageRequested) }
        }
    }
}
