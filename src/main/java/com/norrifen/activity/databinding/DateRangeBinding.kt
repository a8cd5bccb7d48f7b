/*
 * Binds the date range picker: preset range options, a cancel button, and nested bindings for the
 * included picker and selected-dates layouts. Nested bindings search only inside their include's
 * root, so each include tag must keep its id.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.R

/** date_range.xml, which includes date_picker_layout.xml, which includes selected_dates.xml. */
class DateRangeBinding(override val root: View) : ViewBinding {
    val cancelButton: View = root.findViewById(R.id.cancelButton)
    val todayOption: View = root.findViewById(R.id.todayOption)
    val last7DaysOption: View = root.findViewById(R.id.last7DaysOption)
    val last14DaysOption: View = root.findViewById(R.id.last14DaysOption)
    val last30DaysOption: View = root.findViewById(R.id.last30DaysOption)
    val last60DaysOption: View = root.findViewById(R.id.last60DaysOption)
    /**
     * Built eagerly, so a missing datePickerLayout id makes the outer binding fail too.
     */
    val datePickerLayout = DatePickerLayoutBinding(root.findViewById(R.id.datePickerLayout))

    class DatePickerLayoutBinding(val root: View) {
        val startDatePicker: DatePicker = root.findViewById(R.id.startDatePicker)
        val endDatePicker: DatePicker = root.findViewById(R.id.endDatePicker)
        val applyButton: Button = root.findViewById(R.id.applyButton)
        val selectedDates = SelectedDatesBinding(root.findViewById(R.id.selectedDates))
    }

    class SelectedDatesBinding(val root: View) {
        val startDateText: TextView = root.findViewById(R.id.startDateText)
        val endDateText: TextView = root.findViewById(R.id.endDateText)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DateRangeBinding {
            // Inflates unattached so the returned view is the layout itself; inflating attached
            // would return the parent instead.
            val view = inflater.inflate(R.layout.date_range, parent, false)
            // Attaches by hand when asked; a null parent skips attaching without any error.
            if (attachToParent) parent?.addView(view)
            return DateRangeBinding(view)
        }
    }
}
