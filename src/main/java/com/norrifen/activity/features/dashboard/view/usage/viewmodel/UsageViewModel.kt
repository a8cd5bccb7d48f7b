/*
 * Loads the signed-in line's usage for a date range and reduces it to totals plus a seven-point
 * data graph. load stores the range, fetches on an IO thread, and posts either the summary or the
 * failure. The default range comes from DateRangePresets, with -6 given for the start and today as
 * the end.
 */
package com.norrifen.activity.features.dashboard.view.usage.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.usage.data.UsageRecord
import com.norrifen.activity.features.dashboard.view.usage.data.UsageRepository
import com.norrifen.activity.features.dashboard.view.usage.data.UsageRequest
import daterange.DateRangePresets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The range's totals and its data use in seven points, each covering a seventh of the range's days. */
data class UsageSummary(
    val startDate: String, val endDate: String, val points: ArrayList<Float>,
    val dataMb: Float, val voiceMinutes: Int, val sms: Int
)

class UsageViewModel(private val repository: UsageRepository, private val sessionProvider: SessionProvider) : ViewModel() {

    val usage = MutableLiveData<UsageSummary>()
    val failure = MutableLiveData<Failure>()

    var startDate = DateRangePresets.dateFromToday(-6)
        /**
         * Written only through load, so the stored range is always the last one requested.
         */
        private set
    var endDate = DateRangePresets.today()
        private set

    /** Loads the signed-in line's usage for the range; a new range replaces the last one. */
    fun load(start: String = startDate, end: String = endDate) {
        // The range is stored before fetching, so a later load() with no arguments repeats it.
        // Overlapping loads run concurrently, so the last summary posted may not belong to the
        // last range requested.
        startDate = start
        endDate = end
        viewModelScope.launch(Dispatchers.IO) {
            // A missing session number is sent as null and not checked here.
            repository.usage(UsageRequest(sessionProvider.msisdn?.number, start, end)).fold(
                { failure.postValue(it) },
                { usage.postValue(summarise(start, end, it.records.orEmpty())) }
            )
        }
    }

    /**
     * Places each record by its day offset from start. With a 14-day range, day 13 goes to 13*7/14
     * = 6 and day 1 to 0. With a 3-day range, days 0, 1 and 2 land on points 0, 2 and 4, and the
     * others stay 0. parse throws on any date not in yyyyMMdd form.
     */
    private fun summarise(start: String, end: String, records: List<UsageRecord>): UsageSummary {
        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        val first = format.parse(start)!!.time
        // Counts both ends: a start and an end six days apart give 6 + 1 = 7 days.
        val days = (TimeUnit.MILLISECONDS.toDays(format.parse(end)!!.time - first) + 1).toInt()
        val points = ArrayList(List(POINTS) { 0f })
        records.forEach {
            val day = TimeUnit.MILLISECONDS.toDays(format.parse(it.date)!!.time - first).toInt()
            // Records outside the range are left off the graph.
            if (day in 0 until days) points[day * POINTS / days] += it.dataMb
        }
        // The totals sum every record returned, including any outside the range. Data is summed as
        // Double and then narrowed to Float.
        return UsageSummary(start, end, points, records.sumOf { it.dataMb.toDouble() }.toFloat(),
            records.sumOf { it.voiceMinutes }, records.sumOf { it.sms })
    }

    companion object {
        /**
         * The graph's fixed number of points. Changing it changes how many days each point covers.
         */
        const val POINTS = 7
    }
}
