/*
 * Robolectric tests cover the line-sync code flow, adding a line, the contact-us sheet and the
 * feedback screen against the shared TestServer, whose outbox records each SMS the server sends.
 * Sync tests store an OAuth token, open SyncLinesFragment through AddLineOptionActivity and
 * request a code, which then reaches the four digit boxes either by typing or through a broadcast
 * that imitates an incoming SMS. Each flow ends by waiting for the synced-lines text or for an
 * error read from the newest alert dialog. waitFor idles the main looper between sleeps so network
 * replies and posted work get delivered.
 */
package com.norrifen.activity.features.support

import android.content.Intent
import android.net.Uri
import android.provider.Telephony
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.platform.PlatformPreferences
import com.google.gson.Gson
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.oauth2.data.remote.response.TokenResponse
import com.norrifen.activity.features.account.view.AccountSyncOTPDialog
import com.norrifen.activity.features.account.view.AddLineOptionActivity
import com.norrifen.activity.features.account.view.ContactUsBottomSheetFragment
import com.norrifen.activity.features.account.view.SyncLinesFragment
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.feedback.view.InitiateFeedbackActivity
import com.norrifen.activity.features.support.view.SupportContactFragment
import com.norrifen.stub.outbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SupportTest {

    /**
     * One server shared by every test, whose data and outbox persist between them.
     */
    private val server = TestServer.server
    /**
     * Read on each use rather than stored in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each starts with the test server in use.
     */
    @Before
    fun online() {
        TestServer.use()
    }

    /**
     * Polls for up to 10 seconds, then checks once more so a timeout fails the test.
     */
    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
        assertTrue(what())
    }

    /**
     * Null when no dialog was shown or the newest one is not an AppCompat AlertDialog, so
     * asserting null means no such error appeared.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun dashboard(path: String) = Robolectric.buildActivity(DashboardActivity::class.java,
        DashboardActivity.createIntent(app, false, false, Uri.parse("norrifen://app$path"))).setup().get()

    /**
     * A fresh token string each time keeps tokens from matching across calls; idling after the
     * click commits the fragment transaction before the lookup.
     */
    private fun openSync(): Pair<AddLineOptionActivity, SyncLinesFragment> {
        PlatformPreferences.getInstance(app).edit().putString(SessionProvider.OAUTH_TOKEN,
            Gson().toJson(TokenResponse("token-${System.nanoTime()}", null, "bearer", 0))).apply()
        val activity = Robolectric.buildActivity(AddLineOptionActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.addLineSync).performClick()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SyncLinesFragment
        return activity to fragment
    }

    /**
     * Takes the outbox size first, so the wait needs a message newer than any earlier ones as well
     * as the added code dialog.
     */
    private fun requestCode(fragment: SyncLinesFragment, line: String): AccountSyncOTPDialog {
        val sent = server.outbox.size()
        fragment.requireView().findViewById<EditText>(R.id.idNumberInput).setText("1012345678")
        fragment.requireView().findViewById<EditText>(R.id.lineNumberInput).setText(line)
        fragment.requireView().findViewById<View>(R.id.sendCodeButton).performClick()
        waitFor { fragment.childFragmentManager.findFragmentByTag("AccountSyncOTPDialog") != null && server.outbox.size() > sent }
        return fragment.childFragmentManager.findFragmentByTag("AccountSyncOTPDialog") as AccountSyncOTPDialog
    }

    /** An SMS arriving on the phone (a GSM deliver PDU, 7-bit text). */
    private fun sms(text: String) {
        // Room for 7 bits per character, rounded up: 17 characters give (119 + 7) / 8 = 15 bytes.
        val packed = ByteArray((text.length * 7 + 7) / 8)
        text.forEachIndexed { i, ch ->
            val bit = i * 7 % 8; val at = i * 7 / 8
            // Character i starts at bit i*7 % 8 of byte i*7 / 8; its low bits are OR'd in there,
            // and toByte drops whatever doesn't fit.
            packed[at] = (packed[at].toInt() or (ch.code shl bit)).toByte()
            // From an offset of 2 up, the 7 bits overflow the byte: for i = 2 the offset is 6, so
            // 2 bits land in byte 1 and the remaining 5 (ch shr 2) go into byte 2.
            if (bit > 1) packed[at + 1] = (packed[at + 1].toInt() or (ch.code shr (8 - bit))).toByte()
        }
        // Fixed header bytes; the last one is the character count, not the packed byte count.
        val header = byteArrayOf(0, 4, 4, 0x81.toByte(), 0x21, 0x43, 0, 0, 0x52, 0x10, 0x21, 0, 0, 0, 0, text.length.toByte())
        // The "pdus" extra carries one PDU, the header followed by the packed text, and idling
        // lets the receivers run.
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(header + packed)).putExtra("format", "3gpp"))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Takes the last four characters of the newest outbox text, so a text "Your code is 0421"
     * gives "0421".
     */
    private fun lastCode(): String = server.outbox.last().asJsonObject["text"].asString.takeLast(4)

    @Test
    fun theTypedCodeSyncsTheLinesOfTheId() {
        val (_, fragment) = openSync()
        val dialog = requestCode(fragment, "0501234567")
        // The code is sent to the line being synced.
        assertEquals("0501234567", server.outbox.last().asJsonObject["to"].asString)
        val ids = listOf(R.id.firstDigit, R.id.secondDigit, R.id.thirdDigit, R.id.fourthDigit)
        // Each digit goes into its own box in order and no submit button is pressed.
        lastCode().forEachIndexed { i, digit -> dialog.requireView().findViewById<EditText>(ids[i]).setText(digit.toString()) }
        val synced = fragment.requireView().findViewById<TextView>(R.id.syncedLines)
        waitFor { synced.text.isNotEmpty() }
        // Both lines registered under the ID are listed, joined by ", ".
        assertEquals(app.getString(R.string.sync_lines_done, "0501234567, 0812345678"), synced.text.toString())
        // A successful sync removes the code dialog.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun aCodeFromTheSmsFillsTheBoxesAndSyncs() {
        val (_, fragment) = openSync()
        val dialog = requestCode(fragment, "0812345678")
        // The server's whole SMS text is sent back as an incoming message.
        sms(server.outbox.last().asJsonObject["text"].asString)
        // The fourth box holds the code's last digit, so the digits were read out of the SMS.
        assertEquals(lastCode().last().toString(), dialog.requireView().findViewById<EditText>(R.id.fourthDigit).text.toString())
        val synced = fragment.requireView().findViewById<TextView>(R.id.syncedLines)
        waitFor { synced.text.isNotEmpty() }
        // The code was checked once: a second check of the used code would show an error.
        assertEquals(null, message())
    }

    @Test
    fun theCodeDialogOutlivesRecreationAndALaterSmsFindsItGone() {
        PlatformPreferences.getInstance(app).edit().putString(SessionProvider.OAUTH_TOKEN,
            Gson().toJson(TokenResponse("token-${System.nanoTime()}", null, "bearer", 0))).apply()
        val controller = Robolectric.buildActivity(AddLineOptionActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.addLineSync).performClick()
        ShadowLooper.idleMainLooper()
        requestCode(controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SyncLinesFragment, "0501234567")
        // Rebuilding the activity destroys the views; the fragment and dialog below are looked up
        // again from the new instance.
        controller.recreate()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SyncLinesFragment
        val dialog = fragment.childFragmentManager.findFragmentByTag("AccountSyncOTPDialog") as AccountSyncOTPDialog
        // The SMS must reach the restored dialog, not the destroyed one.
        sms(server.outbox.last().asJsonObject["text"].asString)
        waitFor { fragment.requireView().findViewById<TextView>(R.id.syncedLines).text.isNotEmpty() }
        assertFalse(dialog.isAdded)
        // An SMS arriving once the dialog is gone; the test passes as long as nothing fails.
        sms("Your code is 1234")
    }

    @Test
    fun aWrongCodeShowsTheErrorAndResendSendsANewCode() {
        val (_, fragment) = openSync()
        val dialog = requestCode(fragment, "0501234567")
        val first = lastCode()
        // A code that is always one off, wrapped and zero-padded: "0421" becomes "0422" and "9999"
        // becomes "0000".
        sms("Your code is " + "%04d".format((first.toInt() + 1) % 10000))
        waitFor { message() == "The code is not right." }
        // A wrong code keeps the dialog open.
        assertTrue(dialog.isAdded)
        val sent = server.outbox.size()
        // The clear button empties the boxes and has the server send a new code.
        dialog.requireView().findViewById<View>(R.id.clearButton).performClick()
        waitFor { server.outbox.size() > sent }
        assertEquals("", dialog.requireView().findViewById<EditText>(R.id.firstDigit).text.toString())
        sms(server.outbox.last().asJsonObject["text"].asString)
        waitFor { fragment.requireView().findViewById<TextView>(R.id.syncedLines).text.isNotEmpty() }
    }

    @Test
    fun aLineNotUnderTheIdGetsNoCode() {
        val (_, fragment) = openSync()
        fragment.requireView().findViewById<EditText>(R.id.idNumberInput).setText("1012345678")
        // A line that is not registered under this ID number.
        fragment.requireView().findViewById<EditText>(R.id.lineNumberInput).setText("0559876543")
        fragment.requireView().findViewById<View>(R.id.sendCodeButton).performClick()
        waitFor { message() == "This line is not registered under this ID." }
    }

    @Test
    fun addALineOffersTheNewLinePlans() {
        val activity = Robolectric.buildActivity(AddLineOptionActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.addLineNew).performClick()
        // The new-line option opens the prepaid plans path.
        assertEquals("/MobilePlansPrepaid", shadowOf(activity).nextStartedActivity.data!!.path)
        activity.findViewById<View>(R.id.toolbar_title).performClick()
        // Tapping the toolbar title finishes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun contactUsListsTheServersActiveContactsForThisVersion() {
        val activity = dashboard("/ContactUs")
        // The sheet lives in the child fragment manager of the dashboard's first fragment, under
        // the "ContactUs" tag.
        val sheet = activity.supportFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("ContactUs") as ContactUsBottomSheetFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.contactsRecyclerView)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Manual measure and layout make the RecyclerView create its rows; 1000x2000 px leaves
        // room for all of them.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val titles = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // Rows come out in the server's order.
        assertEquals(listOf("Call us", "E-mail us", "Help centre"), titles)

        // The third row opens the help page URL.
        list.getChildAt(2).performClick()
        assertEquals("https://help.norrifen.example/en", shadowOf(activity).nextStartedActivity.data.toString())

        // The second row opens a detail screen in the fragment container; idling commits it.
        list.getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        val detail = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SupportContactFragment
        val row = detail.requireView().findViewById<LinearLayout>(R.id.contactDetails).getChildAt(0) as TextView
        // Each detail row shows a label and an address on two lines.
        assertEquals("Support\ncare@norrifen.example", row.text.toString())
        // Clicking the row starts a SENDTO intent with a mailto URI.
        row.performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:care@norrifen.example", mail.data.toString())
    }

    @Test
    fun contactUsIsShownAgainWhenRecreated() {
        val controller = Robolectric.buildActivity(DashboardActivity::class.java,
            DashboardActivity.createIntent(app, false, false, Uri.parse("norrifen://app/ContactUs"))).setup()
        // After rebuilding, the sheet is found again and must load all three contacts.
        controller.recreate()
        val sheet = controller.get().supportFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("ContactUs") as ContactUsBottomSheetFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.contactsRecyclerView)
        waitFor { (list.adapter?.itemCount ?: 0) == 3 }
    }

    @Test
    fun feedbackIsSentAndRateUsOpensTheStoreOrCloses() {
        // The deep link only starts an intent; the test then builds InitiateFeedbackActivity from
        // that intent.
        val activity = dashboard("/Feedback").let { shadowOf(it).nextStartedActivity }
            .let { Robolectric.buildActivity(InitiateFeedbackActivity::class.java, it).setup().get() }
        activity.findViewById<View>(R.id.feedbackViewThumbsUp).performClick()
        waitFor { activity.findViewById<View>(R.id.clFeedbackSuccess).visibility == View.VISIBLE }
        // Thumbs up is sent at once with helpful set to true.
        assertEquals(true, server.data.getAsJsonArray("feedback").last().asJsonObject["helpful"].asBoolean)

        val again = Robolectric.buildActivity(InitiateFeedbackActivity::class.java).setup().get()
        // Thumbs down first asks to rate the app in a bottom sheet.
        again.findViewById<View>(R.id.feedbackViewThumbsDown).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = again.supportFragmentManager.findFragmentByTag("BottomSheetRateUsDialog")!!
        // "Later" closes the sheet; the feedback is still sent, with helpful set to false.
        sheet.requireView().findViewById<View>(R.id.laterButton).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(sheet.isAdded)
        waitFor { again.findViewById<View>(R.id.clFeedbackSuccess).visibility == View.VISIBLE }
        assertEquals(false, server.data.getAsJsonArray("feedback").last().asJsonObject["helpful"].asBoolean)

        val third = Robolectric.buildActivity(InitiateFeedbackActivity::class.java).setup().get()
        third.findViewById<View>(R.id.feedbackViewThumbsDown).performClick()
        ShadowLooper.idleMainLooper()
        // "Rate us" opens the app's store page.
        third.supportFragmentManager.findFragmentByTag("BottomSheetRateUsDialog")!!.requireView().findViewById<View>(R.id.rateUsButton).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.norrifen.activity", shadowOf(third).nextStartedActivity.data.toString())
        // The flag is read with a default of true, so false means it was written when the store
        // opened.
        assertFalse(AppPreferences.getInstance().getBooleanValue("RATE_US_NORRIFEN", true))
        // Once the store was opened, thumbs down is sent without asking again.
        val sent = server.data.getAsJsonArray("feedback").size()
        val fourth = Robolectric.buildActivity(InitiateFeedbackActivity::class.java).setup().get()
        fourth.findViewById<View>(R.id.feedbackViewThumbsDown).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(null, fourth.supportFragmentManager.findFragmentByTag("BottomSheetRateUsDialog"))
        waitFor { server.data.getAsJsonArray("feedback").size() > sent }
    }
}
