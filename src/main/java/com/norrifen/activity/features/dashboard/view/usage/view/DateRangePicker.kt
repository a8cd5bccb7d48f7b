/*
 * Shows a date-range chooser that offers fixed presets (today, last 7, 14, 30 or 60 days) and a
 * custom range made of two date pickers, of which only one is visible at a time. Each picker's
 * change listener narrows the other picker's allowed window and records the date in its own
 * calendar. The apply button is enabled only after both dates have been picked. All outcomes go to
 * a single DateRangeListener, which must be set before any cancel, preset or apply click is
 * handled.
 */
package com.norrifen.activity.features.dashboard.view.usage.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import com.norrifen.activity.ViewIds
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.invisible
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.databinding.DateRangeBinding
import dateformat.DateFormats
import daterange.DateRangePresets
import java.util.Calendar

class DateRangePicker : LinearLayout, View.OnClickListener {

    /**
     * Every constructor inflates and wires the layout, so the view is ready whether it is built in
     * code or from XML.
     */
    constructor(context: Context) : super(context) {
        inflateBinding()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateBinding()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateBinding()
    }

    /**
     * The custom range reports start and end as YYYYMMDD strings; the presets pass whatever
     * DateRangePresets returns.
     */
    interface DateRangeListener {
        fun onCancel()

        fun onDateRangeSelected(start: String, end: String)
    }

    /**
     * Both calendars hold the current moment until a picker reports a change; only year, month and
     * day are overwritten later, so the time of day stays the same.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    private var endCalendar: Calendar = Calendar.getInstance()

    private lateinit var binding: DateRangeBinding
    /**
     * The property is lateinit, so a cancel, preset or apply click before
     * setDateRangePickerListener throws UninitializedPropertyAccessException.
     */
    private lateinit var dateRangePickerListener: DateRangeListener

    /**
     * Picking a start date limits the end picker to the range from that start through now, so the
     * end can never come before the start.
     */
    private var startDateChangedListener =
        DatePicker.OnDateChangedListener { _, year, monthOfYear, dayOfMonth ->
            startCalendar.set(year, monthOfYear, dayOfMonth)
            val now = Calendar.getInstance()

            binding.datePickerLayout.endDatePicker.run {
                // The minimum is cleared to 0 before the new bound is set, and the same
                // assignments are made a second time in the same order.
                minDate = 0
                minDate = startCalendar.timeInMillis
                maxDate = now.timeInMillis
                minDate = 0
                minDate = startCalendar.timeInMillis
                maxDate = now.timeInMillis
            }

            binding.datePickerLayout.selectedDates.startDateText.text =
                DateFormats.formatDate(dayOfMonth, monthOfYear, year)
            // The flag is never reset, so after one pick the start counts as chosen even if the
            // view is set up again.
            startSelected = true
            updateApplyButton()
        }
    private var endDateChangedListener =
        DatePicker.OnDateChangedListener { _, year, monthOfYear, dayOfMonth ->
            val now = Calendar.getInstance()
            // Going back 59 days from today gives the earliest allowed start, which makes a 60-day
            // window when today is counted, the same length as the longest preset.
            now.add(Calendar.DAY_OF_MONTH, -59)

            endCalendar.set(year, monthOfYear, dayOfMonth)
            // Picking an end date limits the start picker to the range from 59 days ago through
            // the chosen end, so the start can never come after the end.
            binding.datePickerLayout.startDatePicker.run {
                minDate = 0
                minDate = now.timeInMillis
                maxDate = endCalendar.timeInMillis
                minDate = 0
                minDate = now.timeInMillis
                maxDate = endCalendar.timeInMillis
            }

            binding.datePickerLayout.selectedDates.endDateText.text =
                DateFormats.formatDate(dayOfMonth, monthOfYear, year)
            endSelected = true
            updateApplyButton()
        }

    /**
     * These flags are set only by the date-change listeners and are read only by
     * updateApplyButton.
     */
    private var startSelected = false
    private var endSelected = false

    private fun updateApplyButton() {
        // Apply needs both dates, because formatStartDate and formatEndDate would otherwise report
        // a default "now" value for the side that was never picked.
        binding.datePickerLayout.applyButton.isEnabled = startSelected && endSelected
    }

    private fun inflateBinding() {
        // Passing this view as parent with attach set to true puts the inflated layout directly
        // inside this LinearLayout.
        binding = DateRangeBinding.inflate(LayoutInflater.from(context), this, true)

        setClickListeners()
        setupDatePickers()
    }

    private fun setClickListeners() {
        binding.run {
            datePickerLayout.selectedDates.startDateText.setOnClickListener(this@DateRangePicker)
            datePickerLayout.selectedDates.endDateText.setOnClickListener(this@DateRangePicker)
            cancelButton.setOnClickListener(this@DateRangePicker)
            todayOption.setOnClickListener(this@DateRangePicker)
            last7DaysOption.setOnClickListener(this@DateRangePicker)
            last14DaysOption.setOnClickListener(this@DateRangePicker)
            last30DaysOption.setOnClickListener(this@DateRangePicker)
            last60DaysOption.setOnClickListener(this@DateRangePicker)

            datePickerLayout.applyButton.setOnClickListener(this@DateRangePicker)
        }
    }

    /**
     * Pads single digits, so 5 becomes "05" while 12 stays "12"; the result has no sign handling
     * and assumes a non-negative input.
     */
    private fun twoDigits(n: Int): String {
        return if (n <= 9) "0$n" else n.toString()
    }

    /**
     * Format date to be [YYYYMMDD]
     */
    private fun formatEndDate(): String {
        // Calendar.MONTH counts from zero, so 1 is added; month index 2 with day 5 gives "0305"
        // after the four-digit year.
        return endCalendar[Calendar.YEAR].toString() +
            twoDigits(endCalendar[Calendar.MONTH] + 1) +
            twoDigits(endCalendar[Calendar.DAY_OF_MONTH])
    }

    /**
     * Format date to be [YYYYMMDD]
     */
    private fun formatStartDate(): String {
        return startCalendar[Calendar.YEAR].toString() +
            twoDigits(startCalendar[Calendar.MONTH] + 1) +
            twoDigits(startCalendar[Calendar.DAY_OF_MONTH])
    }

    /**
     * Both pickers start on today, with a window from 59 days ago through today, and the change
     * listeners are attached only after those bounds are in place.
     */
    fun setupDatePickers() {
        binding.datePickerLayout.selectedDates.startDateText.text = context.getString(R.string.selectDate)
        binding.datePickerLayout.selectedDates.endDateText.text = context.getString(R.string.selectDate)

        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        // The first init passes a null listener, so placing the pickers on today does not call the
        // change listeners.
        binding.datePickerLayout.startDatePicker.init(year, month, day, null)
        binding.datePickerLayout.endDatePicker.init(year, month, day, null)
        binding.datePickerLayout.startDatePicker.maxDate = calendar.timeInMillis
        binding.datePickerLayout.endDatePicker.maxDate = calendar.timeInMillis
        // The calendar is moved back 59 days after the maximum has been taken from it, so one
        // instance supplies both bounds.
        calendar.add(Calendar.DATE, -59)
        binding.datePickerLayout.startDatePicker.run {
            minDate = 0
            minDate = calendar.timeInMillis
        }

        binding.datePickerLayout.endDatePicker.run {
            minDate = 0
            minDate = calendar.timeInMillis
        }

        // The second init re-applies today's date and attaches the listeners; from now on, each
        // user change updates the calendars, labels and the other picker's bounds.
        binding.datePickerLayout.startDatePicker.init(
            year,
            month,
            day,
            startDateChangedListener
        )
        binding.datePickerLayout.endDatePicker.init(
            year,
            month,
            day,
            endDateChangedListener
        )

        // The end picker is shown first and the start picker is hidden; tapping the start or end
        // label switches which picker is visible.
        binding.datePickerLayout.startDatePicker
            .invisible()
        binding.datePickerLayout.endDatePicker.show()
    }

    override fun onClick(v: View?) {
        // A null view or an id that matches no branch does nothing.
        when (v?.id) {
            ViewIds.endDateText -> {
                binding.datePickerLayout.startDatePicker
                    .invisible()
                binding.datePickerLayout.endDatePicker.show()
            }

            ViewIds.startDateText -> {
                binding.datePickerLayout.startDatePicker
                    .show()
                binding.datePickerLayout.endDatePicker.invisible()
            }

            ViewIds.cancelButton -> {
                dateRangePickerListener.onCancel()
            }

            ViewIds.todayOption -> {
                dateRangePickerListener.onDateRangeSelected(
                    DateRangePresets.today(),
                    DateRangePresets.today()
                )
            }

            // An offset of -6 together with today covers seven days when both ends are counted;
            // the 14, 30 and 60 day options use -13, -29 and -59 in the same way.
            ViewIds.last7DaysOption -> {
                dateRangePickerListener.onDateRangeSelected(
                    DateRangePresets.dateFromToday(-6),
                    DateRangePresets.today()
                )
            }

            ViewIds.last14DaysOption -> {
                dateRangePickerListener.onDateRangeSelected(
                    DateRangePresets.dateFromToday(-13),
                    DateRangePresets.today()
                )
            }

            ViewIds.last30DaysOption -> {
                dateRangePickerListener.onDateRangeSelected(
                    DateRangePresets.dateFromToday(-29),
                    DateRangePresets.today()
                )
            }

            ViewIds.last60DaysOption -> {
                dateRangePickerListener.onDateRangeSelected(
                    DateRangePresets.dateFromToday(-59),
                    DateRangePresets.today()
                )
            }

            // Reports the dates picked in the two pickers, formatted from the calendars that the
            // change listeners keep up to date.
            ViewIds.applyButton -> {
                dateRangePickerListener.onDateRangeSelected(formatStartDate(), formatEndDate())
            }
        }
    }

    fun setDateRangePickerListener(dateRangePickerListener: DateRangeListener) {
        this.dateRangePickerListener = dateRangePickerListener
    }
}
