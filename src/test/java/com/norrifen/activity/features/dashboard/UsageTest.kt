/*
 * Robolectric tests for the usage screen and the range bottom sheet. signIn seeds the test
 * server's usage data for one line with a JSON array of daily records and stores that line's
 * MSISDN, so the screen loads those records; each asserted total is the sum of the records whose
 * dates fall in the chosen range. waitForText polls the totals view because its text arrives
 * asynchronously. The range-bar test needs no server and moves the seek bar with synthetic touch
 * events.
 */
package com.norrifen.activity.features.dashboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.customviews.BottomSheetRangeBar
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.view.MyUsageActivity
import daterange.DateRangePresets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UsageTest {

    private fun signIn(line: String, records: String) {
        // The records string is parsed as JSON and added under the line's number in the server's
        // usage object, replacing any earlier entry for that number.
        TestServer.use().data.getAsJsonObject("usage").add(line, JsonParser.parseString(records))
        PlatformPreferences.getInstance(RuntimeEnvironment.getApplication()).edit().putString(SessionProvider.MSISDN, line).commit()
    }

    private fun waitForText(view: TextView, part: String) {
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds, sleeping 20 ms and draining the main looper each turn;
        // contains allows a partial match, so only the asserted part of the text must appear.
        while (!view.text.contains(part) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("'${view.text}' lacks '$part'", view.text.contains(part))
    }

    @Test
    fun showsTheLinesUsageForTheChosenRange() {
        // Three records: today, three days ago and twenty days ago. The default totals of 150 MB,
        // 7 min and 1 SMS are today plus three days ago (100 + 50, 5 + 2, 1 + 0), so the default
        // range takes the first two records but not the third.
        signIn("0559990001", """[{"date":"${DateRangePresets.today()}","dataMb":100,"voiceMinutes":5,"sms":1},
            {"date":"${DateRangePresets.dateFromToday(-3)}","dataMb":50,"voiceMinutes":2,"sms":0},
            {"date":"${DateRangePresets.dateFromToday(-20)}","dataMb":7,"voiceMinutes":1,"sms":1}]""")
        val activity = Robolectric.buildActivity(MyUsageActivity::class.java, MyUsageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val totals = activity.findViewById<TextView>(R.id.usageTotalText)
        val picker = activity.findViewById<View>(R.id.dateRangePicker)
        waitForText(totals, "Data 150 MB · Calls 7 min · SMS 1")

        activity.findViewById<View>(R.id.changeRangeButton).performClick()
        // Today only leaves today's record: 100 MB.
        activity.findViewById<View>(R.id.todayOption).performClick()
        waitForText(totals, "Data 100 MB")
        assertEquals(View.GONE, picker.visibility)
        activity.findViewById<View>(R.id.changeRangeButton).performClick()
        // The last 30 days take all three records: 100 + 50 + 7 = 157 MB.
        activity.findViewById<View>(R.id.last30DaysOption).performClick()
        waitForText(totals, "Data 157 MB")

        // Cancel keeps the range.
        activity.findViewById<View>(R.id.changeRangeButton).performClick()
        activity.findViewById<View>(R.id.cancelButton).performClick()
        assertEquals(View.GONE, picker.visibility)
        assertTrue(totals.text.contains("Data 157 MB"))

        // Start and end picked by hand: the last four days.
        activity.findViewById<View>(R.id.changeRangeButton).performClick()
        // Tapping the start date shows only the start picker; the end picker stays INVISIBLE,
        // keeping its space, until the end date is tapped.
        activity.findViewById<View>(R.id.startDateText).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.startDatePicker).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.endDatePicker).visibility)
        activity.findViewById<View>(R.id.endDateText).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.endDatePicker).visibility)
        // Date.year counts from 1900 and Date.month is zero-based like DatePicker's month
        // argument, so only the year needs adjusting.
        val start = SimpleDateFormat("yyyyMMdd", Locale.US).parse(DateRangePresets.dateFromToday(-3))!!
        activity.findViewById<DatePicker>(R.id.startDatePicker).updateDate(start.year + 1900, start.month, start.date)
        val end = SimpleDateFormat("yyyyMMdd", Locale.US).parse(DateRangePresets.today())!!
        activity.findViewById<DatePicker>(R.id.endDatePicker).updateDate(end.year + 1900, end.month, end.date)
        activity.findViewById<View>(R.id.applyButton).performClick()
        // Three days ago through today takes the first two records again: 100 + 50 = 150 MB.
        waitForText(totals, "Data 150 MB")

        // Advances the main looper by a second so delayed UI work has settled before the snapshot.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates the target directory so the PNG write works when it does not exist yet.
        File("target").mkdirs()
        FileOutputStream("target/usage.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aLineWithoutRecordsShowsTheServersError() {
        TestServer.use()
        // This number has no entry in the server's usage data, and the server's error text is
        // expected in the totals view in place of totals.
        PlatformPreferences.getInstance(RuntimeEnvironment.getApplication()).edit().putString(SessionProvider.MSISDN, "0500000000").commit()
        val activity = Robolectric.buildActivity(MyUsageActivity::class.java, MyUsageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        waitForText(activity.findViewById(R.id.usageTotalText), "Line not found")
    }

    @Test
    fun rangeBarReportsTheMovedValues() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val reported = mutableListOf<Pair<Number, Number>>()
        // The listener keeps every reported pair; only the last one is checked.
        val sheet = BottomSheetRangeBar { min, max -> reported += min to max }
        sheet.show(activity.supportFragmentManager, "range")
        ShadowLooper.idleMainLooper()
        // Both range and step are set to 0 and 1000, and the end labels are expected to show those
        // bounds with the SAR suffix.
        sheet.setRange(0, 1000)
        sheet.setStep(0, 1000)
        assertEquals("0 SAR", sheet.binding.startValueTV.text.toString())
        assertEquals("1000 SAR", sheet.binding.endValueTV.text.toString())
        val bar = sheet.binding.rangeSeekbar
        // The bar is laid out 1024 px wide so touch x positions map onto the range; dragging from
        // x 12 to x 540 moves the start thumb near the middle, and the reported pair is expected
        // to become 500 to 1000 with the maximum unchanged.
        bar.layout(0, 0, 1024, 40)
        // All three events share one timestamp; only their action and position differ.
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 12f, 20f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 540f, 20f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 540f, 20f, 0))
        assertEquals(500 to 1000, reported.last())
    }
}
