package dateformat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Dates as the screens show them, e.g. "16 Dec 2026"; the month is zero-based as DatePicker gives it. */
object DateFormats {
    fun formatDate(dayOfMonth: Int, monthOfYear: Int, year: Int): CharSequence {
        val calendar = Calendar.getInstance().apply { set(year, monthOfYear, dayOfMonth) }
        return SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(calendar.time)
    }
}
