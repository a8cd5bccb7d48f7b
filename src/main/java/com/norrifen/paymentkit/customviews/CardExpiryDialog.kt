/*
 * Shows a bottom-sheet picker for a card's expiry month and year and reports the choice through
 * the activity-shared PaymentViewModel and an optional DatePickerListener. After the view is
 * inflated, setupPickers fills both pickers, preselects any expiry already held by the view model
 * and wires the confirm button. Confirming saves the raw picker values in the view model, passes
 * formatted strings to the listener and closes the sheet. Views are looked up through a per-view
 * cache that is emptied when the view is destroyed.
 */
package com.norrifen.paymentkit.customviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.paymentkit.R
import com.norrifen.paymentkit.viewmodel.PaymentViewModel
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.norrifen.paymentkit.utils.CardInfo
import com.norrifen.paymentkit.utils.DatePickerListener

class CardExpiryDialog : BottomSheetDialogFragment() {

    /**
     * Read once when the fragment is created; it supplies the default month and the base year of
     * the year range.
     */
    private val calendar = Calendar.getInstance()
    private var datePickerListener: DatePickerListener? = null
    private var selectedMonth = -1
    private var selectedDay = -1
    private var selectedYear = -1


    /**
     * Koin scopes this view model to the host activity, so an expiry saved here outlives the
     * dialog and preselects the pickers the next time it opens.
     */
    private val viewModel: PaymentViewModel by sharedViewModel()

    private fun setupPickers() {

        val cal = Calendar.getInstance()
        selectedMonth = cal.get(Calendar.MONTH) + 1
        selectedDay = cal.get(Calendar.DATE)
        selectedYear = cal.get(Calendar.YEAR)



        (findCachedView(R.id.monthPicker) as NumberPicker).descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        (findCachedView(R.id.yearPicker) as NumberPicker).descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS



        (findCachedView(R.id.monthPicker) as NumberPicker).minValue = 0
        (findCachedView(R.id.monthPicker) as NumberPicker).maxValue = 11


        // The range is set first, so the restored value falls within 0..11. The stored month is
        // 0-based, like the picker, and is restored unchanged.
        if (viewModel.getExpiryMonth() != -1) {
            (findCachedView(R.id.monthPicker) as NumberPicker).value = viewModel.getExpiryMonth()
        } else {
            (findCachedView(R.id.monthPicker) as NumberPicker).value = calendar.get(Calendar.MONTH)
        }

        (findCachedView(R.id.monthPicker) as NumberPicker).displayedValues = resources.getStringArray(R.array.months)


        // For current year Y, cardMin is Y-1 and cardMax is Y+25, so the picker covers Y..Y+25.
        // That is 26 values, matching the array size cardMax - cardMin, and NumberPicker needs
        // displayedValues to cover the whole range.
        val cardMin = calendar.get(Calendar.YEAR) - 1
        val cardMax = calendar.get(Calendar.YEAR) + 25

        // Set list
        val items = Array(cardMax - cardMin) { "" }
        var itemIndex = 0
        for (i in cardMin + 1..cardMax) {
            items[itemIndex] = " $i"
            itemIndex++
        }

        (findCachedView(R.id.yearPicker) as NumberPicker).apply {
            minValue = cardMin + 1
            maxValue = cardMax
            displayedValues = items
        }

        // The year saved earlier takes priority; otherwise the current year is preselected.
        if (viewModel.getExpiryYear() != -1) {
            (findCachedView(R.id.yearPicker) as NumberPicker).value = viewModel.getExpiryYear()
        } else if (selectedYear != -1) {
            (findCachedView(R.id.yearPicker) as NumberPicker).value = selectedYear
        } else {
            (findCachedView(R.id.yearPicker) as NumberPicker).value = cardMax
        }


        (findCachedView(R.id.btnConfirm) as AppCompatTextView).setOnClickListener { onConfirmClicked(it) }

    }

    private fun onConfirmClicked(view: View) {
        // Adds 1 to turn the 0-based picker index into a calendar month number, so index 4 becomes
        // "5" before formatting.
        val month = CardInfo.formatMonth(((findCachedView(R.id.monthPicker) as NumberPicker).value + 1).toString())
        val year = CardInfo.formatYear(((findCachedView(R.id.yearPicker) as NumberPicker).value).toString())
        // Stores the raw picker values (year, 0-based month), so setupPickers can feed them back
        // unchanged.
        viewModel.setExpiry(
            (findCachedView(R.id.yearPicker) as NumberPicker?)?.value ?: -1,
            (findCachedView(R.id.monthPicker) as NumberPicker?)?.value ?: -1
        )
        // Skipped if no listener was set; the choice is then kept only in the view model.
        datePickerListener?.onDateSelected(
            CardInfo.format(month), CardInfo.format(year)
        )
        dismiss()
    }

    fun setDatePickerListener(datePickerListener: DatePickerListener) {
        this.datePickerListener = datePickerListener

    }

    companion object Factory {
        fun create() = CardExpiryDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_card_expiry, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because findCachedView needs the fragment's view
        // to exist.
        setupPickers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed view hierarchy, so a recreated view is looked up again
        // instead of reusing stale widgets.
        clearViewCache()
    }

    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }


    /**
     * Returns null while the fragment has no view or the id is absent; a null result is not
     * cached, so the next call looks it up again.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
