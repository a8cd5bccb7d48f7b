/*
 * A dialog that shows a DateRangePicker as its whole view and relays the picked range to the
 * listener set in newInstance. The fragment registers itself as the picker's listener; a pick is
 * forwarded and then closes the dialog, and a cancel only closes it.
 */
package com.norrifen.activity.features.neqaty.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.norrifen.activity.features.dashboard.view.usage.view.DateRangePicker

/** The date-range picker in a dialog; the range chosen (YYYYMMDD) goes to the listener. */
class DatePickerFragment : DialogFragment(), DateRangePicker.DateRangeListener {

    interface DateRangeListener {
        fun onDateRangeSelected(startDate: String, endDate: String)
    }

    /**
     * Set only through newInstance; when it is null a picked range is dropped, but the dialog
     * still closes.
     */
    private var listener: DateRangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DateRangePicker(requireContext()).apply { setDateRangePickerListener(this@DatePickerFragment) }

    override fun onCancel() = dismiss()

    /**
     * Forwards before dismissing, so the listener sees the range while the dialog is still
     * attached.
     */
    override fun onDateRangeSelected(start: String, end: String) {
        listener?.onDateRangeSelected(start, end)
        dismiss()
    }

    companion object {
        fun newInstance(listener: DateRangeListener, startDate: String, endDate: String) = DatePickerFragment().apply {
            this.listener = listener
            arguments = Bundle().apply { putString("startDate", startDate); putString("endDate", endDate) }
        }
    }
}
