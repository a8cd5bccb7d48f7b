package dates

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Reads the backend's dates, "/Date(ms+zone)/" or "yyyy-MM-dd'T'HH:mm:ss.SSSZ", as "d MMM yyyy"; "" when unreadable. */
object DotnetDateParser {
    fun formatDate(value: String): String {
        val date = Regex("""/Date\((-?\d+)""").find(value)?.let { Date(it.groupValues[1].toLong()) }
            ?: runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK).parse(value) }.getOrNull()
        return date?.let { SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(it) }.orEmpty()
    }
}
