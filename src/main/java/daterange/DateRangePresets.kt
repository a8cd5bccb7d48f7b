package daterange

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Preset range ends as YYYYMMDD, the form the date-range picker's apply button gives. */
object DateRangePresets {
    fun today(): String = dateFromToday(0)

    fun dateFromToday(days: Int): String {
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        return SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.time)
    }
}
