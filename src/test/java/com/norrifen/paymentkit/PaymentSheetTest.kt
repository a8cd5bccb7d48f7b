/*
 * Robolectric tests that drive the payment sheet from start to finish. `open` starts a
 * `PaymentSession` from a bare activity, then builds the activity that the session asked to start,
 * using the captured intent. The helpers fill in the new-card form, press pay, and hand the bank
 * page's HTML back through the WebView's JavaScript bridge. Each test then waits for the single
 * result collected in `outcomes` and may check what the server stored in its `data` JSON. The
 * usual order of calls is open, wait for a view, fill in and pay, finish the bank page, then wait
 * for the outcome. Because other threads do work that the main looper later receives, every wait
 * goes through `waitFor`.
 */
package com.norrifen.paymentkit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.exception.Failure
import com.norrifen.paymentkit.customviews.PaymentMorphButton
import com.norrifen.paymentkit.customviews.PaymentProcessView
import com.norrifen.paymentkit.result.Outcome
import com.norrifen.paymentkit.util.LineType
import com.norrifen.paymentkit.view.NorrifenBasePaymentActivity
import com.norrifen.paymentkit.utils.LoginEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.norrifen.paymentkit.customviews.PaResKeyListener
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Calendar

/**
 * NATIVE graphics mode lets the screenshot test draw real pixels. The qualifiers fix the screen at
 * 360x640 dp and xhdpi, so layout sizes do not change between machines.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PaymentSheetTest {
    /**
     * The tests read `server.data` to confirm what the flow stored, such as payments by refId and
     * saved cards by customer.
     */
    private val server = TestServer.use()
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time. The tests
     * read it with single(), which throws when there are zero outcomes or more than one.
     */
    private val outcomes = mutableListOf<Outcome>()

    /**
     * Polls `done` for up to 10 s of wall-clock time. If `done` is already true it returns at once
     * without idling the looper.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done()) {
            // When the deadline passes, check throws IllegalStateException with a message that
            // names `what`.
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            // The 20 ms real sleep gives background threads time to run. idleFor then moves the
            // paused main looper's clock forward 50 ms and runs every posted or delayed task that
            // falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Starts the sheet the way the app does and gives its activity. */
    private fun open(customer: String, loggedIn: Boolean = true, savedCards: Boolean = true): FragmentActivity {
        // This plain Activity stands in for the host app. Under Robolectric, startActivity on it
        // only records the intent.
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The trailing lambda is the session's result callback, and it appends each result to
        // `outcomes`.
        PaymentSession.start(app, PaymentSession.Request(
            PaymentSession.PaymentLine(LineType.PREPAID, 50.0, "0501234567"),
            PaymentSession.PaymentConfig("token-1", "https://merchant.example/return", isSavedCardsEnabled = savedCards),
            PaymentSession.User(customer, loggedIn)) { outcomes += it })
        // The class named in the recorded intent is built with that same intent, so its extras
        // reach the sheet. The cast fails if the session started an activity that is not a
        // FragmentActivity.
        val intent: Intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get() as FragmentActivity
    }

    private fun <T : View> FragmentActivity.view(id: Int): T = findViewById(id)

    /**
     * Robolectric's WebView runs no page script, so this helper stands in for the page. It takes
     * the HTML the view loaded and passes it to the bridge itself, which lets the flow go on past
     * the bank page.
     */
    private fun FragmentActivity.finishBankPage() {
        val web = view<PaymentProcessView>(R.id.paymentProcessView).findViewById<WebView>(R.id.mWebView)
        // lastLoadData stays null until the view calls loadData. The wait therefore covers
        // everything the sheet does before it shows the bank page.
        waitFor("the bank page") { shadowOf(web).lastLoadData != null }
        // The view loads its data Base64-encoded, so it is decoded here back to the HTML string.
        val html = String(Base64.decode(shadowOf(web).lastLoadData.data, Base64.DEFAULT))
        // What the page's script hands to the view's JavaScript bridge once it has loaded.
        (shadowOf(web).getJavascriptInterface("HtmlViewer") as PaymentProcessView.HtmlViewerBridge).showHTML(html)
    }

    /**
     * Fills in every field the pay button needs. It also checks, on the way, that a two-letter
     * holder name shows the invalid-name message.
     */
    private fun FragmentActivity.fillNewCard(number: String) {
        // The form has to exist, and its progress overlay has to be gone, before typing. Otherwise
        // the text set here could be replaced or the views might not be there yet.
        waitFor("the new-card form") { findViewById<View>(R.id.etCardNumber) != null && view<View>(R.id.constraintProgress).visibility == View.GONE }
        view<TextView>(R.id.etCardNumber).text = number
        view<TextView>(R.id.etHolderName).text = "Al"
        assertEquals(View.VISIBLE, view<View>(R.id.mInvalidHolderName_tv).visibility)
        view<TextView>(R.id.etHolderName).text = "Sara Ahmed"
        view<View>(R.id.etExpiryDate).performClick()
        // Running the main looper commits the date picker's fragment transaction. Without it
        // findFragmentByTag gives null and the !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = supportFragmentManager.findFragmentByTag("DatePickerBottomSheet")!!.requireView()
        // The assertion below expects "02" for month value 1, so the month picker counts from 0.
        // For a current year Y, the year picker is set to Y+2 and the field should read "02/"
        // followed by (Y+2) % 100.
        sheet.findViewById<NumberPicker>(R.id.monthPicker).value = 1
        sheet.findViewById<NumberPicker>(R.id.yearPicker).value = Calendar.getInstance()[Calendar.YEAR] + 2
        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("02/" + (Calendar.getInstance()[Calendar.YEAR] + 2) % 100, view<TextView>(R.id.etExpiryDate).text.toString())
        view<TextView>(R.id.etCvv).text = "123"
    }

    /**
     * btnPay is a PaymentMorphButton that wraps the clickable btPay. Asserting it is enabled makes
     * an incomplete form fail here instead of the click being silently ignored.
     */
    private fun FragmentActivity.pay() = view<View>(R.id.btnPay).findViewById<View>(R.id.btPay).also { assertTrue(it.isEnabled) }.performClick()

    @Test
    fun savedCardPaysThroughTheBankPage() {
        val activity = open("0501234567")
        // Waits until the list shows exactly three rows for this customer. Clicking row 0 then
        // selects the card whose outcome is masked as "**** 1111".
        waitFor("the saved cards") { activity.findViewById<RecyclerView>(R.id.rvCards)?.childCount == 3 }
        activity.view<RecyclerView>(R.id.rvCards).getChildAt(0).performClick()
        activity.pay()
        activity.finishBankPage()
        waitFor("the outcome") { outcomes.isNotEmpty() }
        val result = (outcomes.single() as Outcome.Succeeded).result
        assertEquals("**** 1111", result.maskedCard)
        assertTrue(activity.isFinishing)
        // Finds the stored payment whose refId matches the outcome. single throws if no stored
        // payment matches or if more than one does.
        val payment = server.data.getAsJsonObject("payments").entrySet().map { it.value.asJsonObject }.single { it["refId"].asString == result.refId }
        assertEquals("PAID", payment["status"].asString)
    }

    @Test
    fun newCardWithLiveBrandAndErrorsPaysAndIsSaved() {
        // With saved cards turned off, the sheet opens straight on the new-card form.
        val activity = open("966507654321", savedCards = false)
        activity.fillNewCard("5555555555554444")
        // createdFromResId shows which drawable the brand icon was set from. That checks that the
        // number 5555555555554444 selects the Mastercard icon.
        assertEquals(R.drawable.ic_mastercard, shadowOf(activity.view<android.widget.ImageView>(R.id.ivCardType).drawable).createdFromResId)
        activity.view<View>(R.id.rbSaveCard).performClick()
        val root = activity.window.decorView
        // Draws the whole window into a bitmap and writes it to target/payment_new_card.png.
        // Nothing asserts on the image.
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also {
            root.draw(Canvas(it)); File("target").mkdirs()
            FileOutputStream("target/payment_new_card.png").use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        activity.pay()
        activity.finishBankPage()
        waitFor("the outcome") { outcomes.isNotEmpty() }
        assertEquals("**** 4444", (outcomes.single() as Outcome.Succeeded).result.maskedCard)
        // After the save toggle is clicked, the full number should be the first entry in the cards
        // array stored under the customer's number.
        assertEquals("5555555555554444", server.data.getAsJsonObject("cards").getAsJsonArray("966507654321")[0].asJsonObject["number"].asString)
    }

    @Test
    fun madaNumberTypedDigitByDigitPaysAndThePayButtonTellsItsMorphEnd() {
        val activity = open("966507654321", savedCards = false)
        // The form is first filled with the single digit "9", then the number is replaced with a
        // full mada number. This checks that the brand icon follows a changed number.
        activity.fillNewCard("9")
        activity.view<TextView>(R.id.etCardNumber).text = "9682080000000008"
        assertEquals(R.drawable.ic_mada, shadowOf(activity.view<android.widget.ImageView>(R.id.ivCardType).drawable).createdFromResId)
        var morphEnds = 0
        // The listener is swapped in just before paying. The assertion right after the click, with
        // no looper idling in between, means onMorphingEnd must have run during performClick.
        activity.view<PaymentMorphButton>(R.id.btnPay).onMorphingListener = object : PaymentMorphButton.MorphingListener() {
            override fun onMorphingEnd() { morphEnds++ }
            override fun onRevertMorphingEnd() {}
        }
        activity.pay()
        assertEquals(1, morphEnds)
        activity.finishBankPage()
        waitFor("the outcome") { outcomes.isNotEmpty() }
        assertEquals("**** 0008", (outcomes.single() as Outcome.Succeeded).result.maskedCard)
    }

    @Test
    fun bankPageWithoutHtmlAndOneBackPerKeyPress() {
        // A bare FragmentActivity hosts the bank view directly, with no session behind it.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var backs = 0
        // Focusable in touch mode lets requestFocus succeed, so the back key events below reach
        // the view.
        val bank = PaymentProcessView(activity).also { activity.setContentView(it); it.isFocusableInTouchMode = true }
        bank.showBankPage("Recharge", null, object : PaResKeyListener { override fun onPaResFetched(key: String) {} },
            object : PaymentProcessView.PaymentEventListener { override fun onBackRequested() { backs++ } }, "https://merchant.example/return")
        // When showBankPage gets null HTML, the view is expected to load an empty page rather than
        // throw.
        assertEquals("", String(Base64.decode(shadowOf(bank.findViewById<WebView>(R.id.mWebView)).lastLoadData.data, Base64.DEFAULT)))
        assertTrue(bank.requestFocus())
        shadowOf(Looper.getMainLooper()).idle()
        // One press sends both a DOWN and an UP event. `backs` equal to 1 shows the view reports
        // back once per press, not once per event.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, backs)
    }

    @Test
    fun poppingTheLastOverlayClearsTheDim() {
        // The cast relies on the session's activity being a NorrifenBasePaymentActivity, which is
        // what exposes popFragment.
        val activity = open("0501234567") as NorrifenBasePaymentActivity
        waitFor("the saved cards") { activity.findViewById<View>(R.id.rvCards) != null }
        activity.popFragment()
        // Gives any removal or fade up to 500 ms of looper time before the dim container is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, activity.view<View>(R.id.dialogFragmentContainer).visibility)
    }

    @Test
    fun declinedCardEndsOnTheFailureScreen() {
        val activity = open("966507654321", savedCards = false)
        // This card goes from pay straight to failure with no bank page step. The sheet starts
        // PaymentFailureActivity and then finishes.
        activity.fillNewCard("4111111111111112")
        activity.pay()
        waitFor("the failure screen") { activity.isFinishing }
        assertEquals("com.norrifen.paymentkit.view.PaymentFailureActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAsksToConfirmAndYesCancels() {
        val activity = open("0501234567")
        waitFor("the saved cards") { activity.findViewById<View>(R.id.rvCards) != null }
        // Back does not close the sheet at once; it shows an AlertDialog with the cancel
        // confirmation text.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.payment_cancel_confirmation), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // Confirming the dialog reports exactly one Failed outcome whose failure is Cancelled.
        assertTrue((outcomes.single() as Outcome.Failed).failure is Failure.Cancelled)
    }

    class LoginListener { var events = 0; @Subscribe fun on(event: LoginEvent) { events++ } }

    @Test
    fun guestSavingACardIsAskedToLogIn() {
        // The default EventBus is shared across the whole process, so the listener is unregistered
        // in finally even when an assertion fails.
        val listener = LoginListener().also { EventBus.getDefault().register(it) }
        try {
            // An empty customer with loggedIn false opens the sheet as a guest.
            val activity = open("", loggedIn = false, savedCards = false)
            waitFor("the new-card form") { activity.findViewById<View>(R.id.rbSaveCard) != null }
            activity.view<View>(R.id.rbSaveCard).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // For a guest, clicking the save toggle opens a dialog whose positive button is
            // labelled with the log-in string. Pressing it should post exactly one LoginEvent and
            // finish the sheet.
            assertEquals(activity.getString(R.string.log_in), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, listener.events)
            assertTrue(activity.isFinishing)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }
}
