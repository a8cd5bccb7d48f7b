/*
 * Drives the recharge, bill payment and data add-on screens through to the payment kit's card
 * sheet under Robolectric, with native graphics and a fixed 360×640 dp xhdpi screen so drawn
 * images have a known size. Sign-in is done by writing session fields into preferences and copying
 * one known number's saved cards to the tested line on the test server. Screens are reached
 * through deep links given to DashboardActivity, whose next started intent is then built by hand.
 * Card payment is finished by passing the bank page's HTML to the web view's JavaScript bridge.
 * Assertions read the payment kit's PaymentSession request and count paid records in the server's
 * "payments" data.
 */
package com.norrifen.activity.features.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.bundles.model.CustomerType
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.payment.view.ChoosePaymentMethodFragment
import com.norrifen.activity.features.payment.view.PaymentFlowActivity
import com.norrifen.activity.features.login.view.NewQuickAccessActivity
import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.customviews.PaymentProcessView
import com.norrifen.paymentkit.util.LineType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PaymentScreensTest {
    private val server = TestServer.use()

    /**
     * Advances the main looper by 50 ms on each pass, and after 10 s check throws an
     * IllegalStateException naming what was awaited.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Signs the line in, with the saved cards of the payment sheet's test customer. */
    private fun signIn(msisdn: String, lineType: String) {
        // apply() updates the in-memory preferences at once, so screens built next already see the
        // signed-in line.
        PlatformPreferences.getInstance(RuntimeEnvironment.getApplication()).edit()
            .putString(SessionProvider.AUTHORIZATION, "NORRIFEN").putString(SessionProvider.LINE_TYPE, lineType)
            .putString(SessionProvider.LINE_CATEGORY, "GSM").putString(SessionProvider.MSISDN, msisdn)
            .putString(SessionProvider.AUTHORIZATION_HEADER, "Bearer token-1").apply()
        // A deep copy gives the line its own card list, and for "0501234567" itself the entry is
        // replaced by a copy of its own cards.
        server.data.getAsJsonObject("cards").add(msisdn, server.data.getAsJsonObject("cards")["0501234567"].deepCopy())
    }

    /**
     * The class comes from the intent's component, and the final cast throws for any activity that
     * is not a FragmentActivity.
     */
    private fun start(intent: Intent): FragmentActivity {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get() as FragmentActivity
    }

    /**
     * The path is appended to the app's link prefix, for example "/Recharge", and the dashboard
     * only records the screen it starts.
     */
    private fun deepLink(path: String): Intent {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java,
            DashboardActivity.createIntent(RuntimeEnvironment.getApplication(), false, false, Uri.parse("norrifen://app$path"))).setup().get()
        return shadowOf(dashboard).nextStartedActivity
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Firing the Next action, as the keyboard would, and then idling the looper makes the screen
     * validate or submit the amount.
     */
    private fun FragmentActivity.enter(amount: String) {
        findViewById<EditText>(R.id.mAmount_et).setText(amount)
        findViewById<EditText>(R.id.mAmount_et).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pays in the card sheet with the first saved card and gives the activity started after it. */
    private fun payWithSavedCard(sheetIntent: Intent): Intent {
        val sheet = start(sheetIntent)
        // The safe call is needed because the list may not be inflated yet, and three rows are
        // expected from the copied cards.
        waitFor("the saved cards") { sheet.findViewById<RecyclerView>(com.norrifen.paymentkit.R.id.rvCards)?.childCount == 3 }
        sheet.findViewById<RecyclerView>(com.norrifen.paymentkit.R.id.rvCards).getChildAt(0).performClick()
        sheet.findViewById<View>(com.norrifen.paymentkit.R.id.btnPay).findViewById<View>(com.norrifen.paymentkit.R.id.btPay).performClick()
        val web = sheet.findViewById<PaymentProcessView>(com.norrifen.paymentkit.R.id.paymentProcessView).findViewById<WebView>(com.norrifen.paymentkit.R.id.mWebView)
        // Robolectric does not run the page's JavaScript, so the Base64 page data is decoded and
        // handed to the bridge the page would call.
        waitFor("the bank page") { shadowOf(web).lastLoadData != null }
        (shadowOf(web).getJavascriptInterface("HtmlViewer") as PaymentProcessView.HtmlViewerBridge)
            .showHTML(String(Base64.decode(shadowOf(web).lastLoadData.data, Base64.DEFAULT)))
        waitFor("the payment") { sheet.isFinishing }
        // The sheet starts its next screen through the application, so that intent is read from
        // the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    private fun draw(activity: Activity, name: String) {
        // Idling 100 ms lets pending layout finish before the decor view is drawn into a bitmap of
        // its own size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val root = activity.window.decorView
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also {
            root.draw(Canvas(it)); File("target").mkdirs()
            FileOutputStream("target/$name.png").use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }

    /**
     * Counts paid payments of 19.99 for "0501234567"; the exact double comparison holds because
     * both sides come from the same decimal literal.
     */
    private fun paidRecharges() = server.data.getAsJsonObject("payments").entrySet().map { it.value.asJsonObject }
        .count { it["msisdn"].asString == "0501234567" && it["amount"].asDouble == 19.99 && it["status"].asString == "PAID" }

    @Test
    fun prepaidRechargeByOfferOrAmountGoesToCardPaymentAndHome() {
        signIn("0501234567", "PREPAID")
        val screen = start(deepLink("/Recharge"))
        assertEquals(PaymentFlowActivity::class.java, screen.javaClass)
        val offers = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Three children are expected: a header row and two offers.
        waitFor("the special offers") { offers.visibility == View.VISIBLE && offers.childCount == 3 }
        draw(screen, "recharge_amount")
        // Rows follow the header column's order; each row's bonus and validity are its own.
        val row = { i: Int -> (offers.getChildAt(i) as android.view.ViewGroup).let { r -> (0..2).map { (r.getChildAt(it) as TextView).text.toString() } } }
        assertEquals(listOf("Recharge", "Bonus", "Validity"), row(0))
        assertEquals(listOf("50 SAR", "3 GB", "7 days"), row(1))
        assertEquals(listOf("100 SAR", "10 GB", "30 days"), row(2))

        // Each invalid entry has its own message: an empty field, an amount that is too large, and
        // a lone decimal point read as zero.
        screen.enter("")
        assertEquals(screen.getString(R.string.enter_the_amount_you_wish_to_recharge), screen.text(R.id.mInvalid_tv))
        screen.enter("100000")
        assertEquals(screen.getString(R.string.amount_to_large), screen.text(R.id.mInvalid_tv))
        screen.enter(".")
        assertEquals(screen.getString(R.string.amount_more_zero), screen.text(R.id.mInvalid_tv))

        // Tapping the second offer row fills in its amount, 100.
        offers.getChildAt(2).performClick()
        assertEquals("100", screen.text(R.id.mAmount_et))
        // An amount with cents is charged as typed.
        screen.enter("19.99")
        shadowOf(Looper.getMainLooper()).idle()
        // A valid prepaid amount is expected to lead to the payment-method choice rather than
        // straight to the sheet.
        assertEquals(ChoosePaymentMethodFragment::class.java, screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.javaClass)
        // Taken before paying so the count can be compared as paid + 1 afterwards.
        val paid = paidRecharges()
        screen.findViewById<View>(R.id.btnCard).performClick()
        assertEquals(LineType.PREPAID, PaymentSession.paymentRequest().paymentLine.lineType)
        // A delta of 0.0 requires the cents to reach the request unrounded.
        assertEquals(19.99, PaymentSession.paymentRequest().paymentLine.amount, 0.0)
        val next = payWithSavedCard(shadowOf(screen).nextStartedActivity)
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertEquals(paid + 1, paidRecharges())
    }

    @Test
    fun postpaidAmountGoesStraightToBillPayment() {
        signIn("0559876543", "POSTPAID")
        val screen = start(deepLink("/BillPayment"))
        assertEquals("Pay the bill of line 0559876543", screen.text(R.id.txtTitle))
        // Postpaid bills show no offer list.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.recyclerView).visibility)
        screen.enter("120.5")
        // Entering the amount alone starts the payment kit's sheet, with no payment-method step in
        // between.
        val sheet = shadowOf(screen).nextStartedActivity
        assertEquals("com.norrifen.paymentkit.view.PaymentActivity", sheet.component!!.className)
        assertEquals(LineType.POSTPAID, PaymentSession.paymentRequest().paymentLine.lineType)
        assertEquals(120.5, PaymentSession.paymentRequest().paymentLine.amount, 0.0)
    }

    @Test
    fun guestRechargeLinkAsksToSignIn() {
        // With no stored session, the recharge link is expected to send the user to quick-access
        // sign-in.
        val dashboard = deepLink("/Recharge")
        assertEquals(NewQuickAccessActivity::class.java.name, dashboard.component!!.className)
    }

    @Test
    fun dataAddonShowsItsBreakdownAndPays() {
        signIn("0559876543", "POSTPAID")
        val screen = start(PaymentFlowActivity.createAddonIntent(RuntimeEnvironment.getApplication(), CustomerType.POSTPAID, "ADDON_20GB"))
        // Polls until the add-on's views have been inflated.
        waitFor("the add-on") { screen.findViewById<View>(R.id.txtDataAmount) != null }
        assertEquals("Data add-on 20 GB", screen.text(R.id.txtDataAmount))
        // The breakdown stays hidden until the details link is tapped.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.paymentBreakdown).visibility)
        screen.findViewById<View>(R.id.txtShowDetails).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.paymentBreakdown).visibility)
        draw(screen, "data_addon_payment")
        // 120.00 plus VAT of 18.00, which is 15% of 120, gives the 138.00 total.
        assertEquals(listOf("120.00 SAR", "VAT 18.00 SAR", "Total 138.00 SAR"),
            listOf(R.id.txtPckgPrice, R.id.txtVatAmt, R.id.txtRechargeAmt).map { screen.text(it) })
        screen.findViewById<View>(R.id.btnPay).performClick()
        // The request charges the VAT-inclusive total, not the package price.
        assertEquals(138.0, PaymentSession.paymentRequest().paymentLine.amount, 0.0)
        val next = payWithSavedCard(shadowOf(screen).nextStartedActivity)
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
    }
}
