/*
 * Exercises the points history and redemption screens under Robolectric with native graphics,
 * seeding the server's "neqaty" JSON with one customer's transactions and storing a signed-in
 * prepaid GSM session in preferences. Transactions are dated a given number of days before now, so
 * the date filter and the expiry line are computed from the current clock. A polling helper idles
 * the main looper until a condition holds or five seconds pass, and history rows are read as the
 * texts of a LinearLayout's children. Tests cover the earned and redeemed tabs, the 60-day filter,
 * and the expiry line. They also cover redemption within and beyond the balance, and a marketplace
 * item that needs a username before a PIN is queued in the server's outbox.
 */
package com.norrifen.activity.features.neqaty

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.neqaty.view.NeqatyTransactionsActivity
import com.norrifen.activity.features.neqaty.view.RedeemActivity
import dates.DotnetDateParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NeqatyTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Z writes the zone as a numeric offset, and the fixed locale keeps the output independent of
     * the device's locale.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK)
    /**
     * daysAgo(30) formats the current time minus 30 × 86,400,000 ms.
     */
    private fun daysAgo(days: Int) = format.format(Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong())))
    /**
     * A getter, so each access reads the "neqaty" object of the current test's server data.
     */
    private val neqaty get() = TestServer.use().data.getAsJsonObject("neqaty")

    private fun customer(line: String, vararg transactions: String) {
        // joinToString's default ", " separator turns the transaction strings into a valid JSON
        // array, and add replaces any earlier entry for the same line.
        neqaty.getAsJsonObject("customers").add(line, JsonParser.parseString("""{"transactions": [${transactions.joinToString()}]}"""))
        // commit() writes synchronously, so the session is stored before any activity reads it.
        PlatformPreferences.getInstance(app).edit().putString(SessionProvider.MSISDN, line)
            .putString(SessionProvider.AUTHORIZATION, "NORRIFEN").putString(SessionProvider.LINE_TYPE, "PREPAID")
            .putString(SessionProvider.LINE_CATEGORY, "GSM").commit()
    }

    /**
     * The id joins type and age, so tx("EARNED", 200, 30, ...) gets "EARNED30"; two transactions
     * with the same type and age would share an id.
     */
    private fun tx(type: String, points: Int, days: Int, what: String) =
        """{"transId": "$type$days", "type": "$type", "points": "$points", "transDate": "${daysAgo(days)}", "description": "$what"}"""

    /**
     * Sleeps 20 ms and runs pending main-looper work on each pass, then asserts once more so a
     * timeout fails with the given description.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(what, condition())
    }

    /**
     * Every child is cast to TextView, so any other kind of row would throw instead of being
     * skipped.
     */
    private fun rows(view: View) = view.findViewById<LinearLayout>(R.id.historyList).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun tabsListTheTransactionsTheDateFilterNarrowsThemAndTheExpiryShows() {
        // Balance inputs are 200 points earned 30 days ago, 50 points earned 200 days ago, and 100
        // points redeemed 10 days ago.
        customer("0559990101", tx("EARNED", 200, 30, "Recharge"), tx("EARNED", 50, 200, "Bill"), tx("REDEEMED", 100, 10, "Coffee voucher"))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java,
            DashboardActivity.createIntent(app, false, false, Uri.parse("norrifen://app/NeqatyHistory"))).setup().get()
        // The history deep link is expected to make the dashboard start the transactions screen,
        // which is then built from that intent.
        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(NeqatyTransactionsActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(NeqatyTransactionsActivity::class.java, started).setup().get()
        val root = activity.window.decorView

        // The expected date is the 200-day-old earning's time plus 365 days, formatted as the
        // screen formats it, and the test expects those 50 points to be the ones named.
        val expires = DotnetDateParser.formatDate(format.format(Date(format.parse(daysAgo(200))!!.time + TimeUnit.DAYS.toMillis(365))))
        waitUntil("the expiry line shows") { activity.findViewById<TextView>(R.id.expiryText).text == "50 points will expire on $expires" }
        waitUntil("earned tab lists two") { rows(root).size == 2 }
        // The 30-day-old earning is expected to be listed before the 200-day-old one.
        assertTrue(rows(root)[0].startsWith("+200 points"))
        activity.findViewById<View>(R.id.redeemedTab).performClick()
        waitUntil("redeemed tab lists one") { rows(root).size == 1 && rows(root)[0].startsWith("-100 points") && rows(root)[0].endsWith("Coffee voucher") }

        activity.findViewById<View>(R.id.earnedTab).performClick()
        waitUntil("earned again") { rows(root).size == 2 }
        activity.findViewById<View>(R.id.toolbarRightAction).performClick()
        // Runs the pending fragment transaction so the picker tagged "date" can be found.
        ShadowLooper.idleMainLooper()
        val picker = activity.supportFragmentManager.findFragmentByTag("date") as DialogFragment
        picker.requireView().findViewById<View>(R.id.last60DaysOption).performClick()
        // Equality with a one-element list of its own first row means exactly one row, so the
        // 30-day earning stays and the 200-day one falls outside the 60 days.
        waitUntil("the last 60 days hold one earned") { rows(root) == listOf(rows(root).first()) && rows(root)[0].startsWith("+200") }

        // The rendered screen is only saved to an image, and nothing asserts on it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File("target/neqaty.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun redeemingLowersTheBalanceAndTooFewPointsIsRefused() {
        customer("0559990102", tx("EARNED", 300, 5, "Recharge"))
        // A 1000-point item is added so that a 300-point balance cannot afford it; the test
        // expects COFFEE-1 to be present in the server data already.
        neqaty.getAsJsonObject("items").add("GIFT-1000", JsonObject().apply {
            addProperty("name", "Headphones"); addProperty("points", 1000); addProperty("category", "VOUCHER"); addProperty("amount", "100")
        })
        val activity = Robolectric.buildActivity(RedeemActivity::class.java, RedeemActivity.createIntent(app, "COFFEE-1", "100")).setup().get()
        val result = activity.findViewById<TextView>(R.id.redeemResultText)
        waitUntil("the item shows") { activity.findViewById<TextView>(R.id.redeemItemText).text == "Coffee voucher: 100 points" }
        activity.findViewById<View>(R.id.redeemButton).performClick()
        // 300 earned minus the 100-point voucher leaves the 200 shown.
        waitUntil("redeemed") { result.text == "Redeemed. Your balance is 200 points." }
        val recorded = neqaty.getAsJsonObject("customers").getAsJsonObject("0559990102").getAsJsonArray("transactions")
        assertTrue(recorded.any { it.asJsonObject["type"].asString == "REDEEMED" && it.asJsonObject["points"].asString == "100" })

        val gift = Robolectric.buildActivity(RedeemActivity::class.java, RedeemActivity.createIntent(app, "GIFT-1000", "1000")).setup().get()
        waitUntil("the gift shows") { gift.findViewById<TextView>(R.id.redeemItemText).text == "Headphones: 1000 points" }
        gift.findViewById<View>(R.id.redeemButton).performClick()
        waitUntil("refused") { gift.findViewById<TextView>(R.id.redeemResultText).text == "Not enough points" }
        // The original earning plus one redemption; the refused gift must add no transaction to
        // the same array.
        assertEquals(2, recorded.size())
    }

    @Test
    fun marketplaceUsernameSendsAPinAndEmptyIsRefused() {
        customer("0559990103", tx("EARNED", 600, 5, "Recharge"))
        // A 500-point item against a 600-point balance, so only the username step can stop it.
        val activity = Robolectric.buildActivity(RedeemActivity::class.java, RedeemActivity.createIntent(app, "SOUQ-50", "500")).setup().get()
        waitUntil("the item shows") { activity.findViewById<TextView>(R.id.redeemItemText).text == "Marketplace credit 50: 500 points" }
        activity.findViewById<View>(R.id.redeemButton).performClick()
        ShadowLooper.idleMainLooper()
        val confirm = activity.findViewById<View>(R.id.confirmButton)
        val input = activity.findViewById<EditText>(R.id.neqatyInput)
        assertFalse(confirm.isEnabled)
        input.setText("sara")
        // Typing and then clearing makes sure the empty state is judged after an edit and that it
        // shows the error text.
        input.setText("")
        assertFalse(confirm.isEnabled)
        assertEquals("Enter your marketplace username", activity.findViewById<TextView>(R.id.neqatyInputError).text.toString())

        input.setText("sara_k")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitUntil("a PIN is sent to the line") {
            // Matches an outbox entry by line and by the sub-service code the test expects the
            // server to record.
            neqaty.getAsJsonArray("outbox").any { it.asJsonObject["msisdn"].asString == "0559990103" && it.asJsonObject["subService"].asString == "11121" }
        }
        activity.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
