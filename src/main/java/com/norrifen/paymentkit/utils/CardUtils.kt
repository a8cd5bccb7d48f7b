package com.norrifen.paymentkit.utils

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity

/** Card-entry helpers of the payment sheet. */
object CardInfo {
    /** Images are loaded only into a live screen. */
    fun canLoadImage(context: Context?): Boolean = context != null && !(context is Activity && context.isDestroyed)

    /** "MM/YY" as typed into the field, to the gateway's MMYY. */
    fun formatExpiry(expiry: String): String = expiry.replace("/", "")

    fun toShortYear(year: String): String = year.trim().takeLast(2)

    fun formatMonth(month: String): String = month.trim().padStart(2, '0')

    fun formatYear(year: String): String = toShortYear(year)

    fun format(value: String): String = value.trim()
}

object ExpiryUtils {
    /** Digits of any script as 0-9, so the text parses as an Int. */
    fun normalize(value: String): String = value.filter { it.isDigit() }.map { Character.getNumericValue(it) }.joinToString("")
}

interface DatePickerListener {
    fun onDateSelected(originalMonth: String, originalYear: String)
}

/** Posted on EventBus when the user leaves the sheet to log in. */
class LoginEvent

/** A downward swipe over the view dismisses; the keyboard goes first. */
open class TouchDismissListener(private val activity: FragmentActivity?) : View.OnTouchListener {
    private var startY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startY = event.rawY
            MotionEvent.ACTION_UP -> if (event.rawY - startY > view.resources.displayMetrics.density * 80) onTouchDismiss()
        }
        return true
    }

    open fun onTouchDismiss() {
        val focus = activity?.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
