/*
 * Robolectric tests for the e-shop device screen, the buy-with-plan sheets and the track-order
 * code sheet, all against the test server, whose JSON data the tests read and sometimes change.
 * phone opens the device screen the way a /Phones deep link does, replaying the intent the
 * dashboard started and waiting for both variation rows; option and choose address options by row
 * and position, and cart reads the server's cart under the CART_KEY preference. The track-order
 * tests first ask the server for a code for C100, then show TrackOrderVerification over a bare
 * activity and follow its outcome through the result field.
 */
package com.norrifen.activity.features.eshop

import com.norrifen.activity.waitFor
import com.norrifen.activity.smsCode
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.ecommerce.journey.trackOrder.view.otpVerify.TrackOrderVerification
import com.norrifen.activity.features.ecommerce.journey.trackOrder.viewmodel.TrackOrderViewModel
import com.norrifen.activity.features.eshop.view.EShopBuyDeviceActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.java.KoinJavaComponent.get
import com.norrifen.activity.core.providers.SessionProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EShopTest {

    /**
     * Initialised with the test instance; JUnit creates one instance per test method, so each test
     * runs its own TestServer.use() call.
     */
    private val server = TestServer.use()

    /**
     * Returns the lines of the cart stored under the current CART_KEY as objects; a missing array,
     * such as before anything was added, gives an empty list.
     */
    private fun cart() = server.data.getAsJsonObject("eshop").getAsJsonObject("carts")
        .getAsJsonArray(AppPreferences.getInstance().getStringValue("CART_KEY", ""))?.map { it.asJsonObject } ?: emptyList()

    /**
     * Lets callers choose the view type at the call site.
     */
    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    /** The device screen the /Phones link opens, with its variations loaded. */
    private fun phone(): Activity {
        // The dashboard gets the link as a VIEW intent and is expected to start
        // EShopBuyDeviceActivity; that same intent then builds the device screen.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("norrifen://app/Phones"))).setup().get()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(EShopBuyDeviceActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(EShopBuyDeviceActivity::class.java, intent).setup().get()
        // Waits for two variation rows and an enabled first option, so options are bound and
        // clickable; the ?. and ?: 0 count a list not yet inflated as zero rows.
        waitFor { (activity.findViewById<RecyclerView?>(R.id.rvProductVariations)?.childCount ?: 0) == 2 && option(activity, 0, 0).isEnabled }
        return activity
    }

    /**
     * row picks the attribute row and index the option in it; getChildAt only reaches laid-out
     * children, and a missing child fails the cast.
     */
    private fun option(activity: Activity, row: Int, index: Int): TextView =
        activity.view<RecyclerView>(R.id.rvProductVariations).getChildAt(row).findViewById<RecyclerView>(R.id.rvOptions).getChildAt(index) as TextView

    /**
     * Clicks option options[0] in row 0, options[1] in row 1 and so on, idling after each so the
     * next row can react; choose(activity, 0) picks only in the first row.
     */
    private fun choose(activity: Activity, vararg options: Int) = options.forEachIndexed { row, index ->
        option(activity, row, index).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Throws if the latest dialog is not a bottom sheet.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    @Test
    fun optionsByAttributeShowPriceStockAndQuantityWithinStock() {
        val activity = phone()
        assertEquals("-10 %", activity.text(R.id.tvOfferPercentage))
        assertEquals("Prices include 15% VAT", activity.text(R.id.tvVat))
        assertFalse(option(activity, 0, 2).isEnabled) // Gold: no stock
        assertFalse(option(activity, 1, 0).isEnabled) // storage waits for the colour
        // Once the first colour is chosen the storage row becomes clickable.
        choose(activity, 0)
        assertTrue(option(activity, 1, 0).isEnabled)
        assertFalse(option(activity, 1, 1).isEnabled) // Black 256 GB: no stock
        choose(activity, 0, 0)
        // With both rows chosen, the price and the stock of that one variation are shown; the
        // stock here is 3.
        assertEquals("SAR 2970.00", activity.text(R.id.tvDiscountedPrice))
        assertEquals("Only 3 left!", activity.text(R.id.tvStockStatus))
        // Four increments stop at the stock of 3 and four decrements stop at 1, so the quantity
        // stays between 1 and the stock.
        repeat(4) { activity.view<View>(R.id.ivIncrement).performClick() }
        assertEquals("3", activity.text(R.id.tvQuantity))
        repeat(4) { activity.view<View>(R.id.tvDecrement).performClick() }
        assertEquals("1", activity.text(R.id.tvQuantity))
        // Draws the window into a bitmap and saves it as a PNG; nothing is asserted about the
        // image.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/eshop.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun addToCartAddsTheVariationAndQuantityAndTheCartIconOpensTheCart() {
        // Signed in: the session's token goes with other calls, the e-shop's own with these.
        get<SessionProvider>(SessionProvider::class.java).saveAuthorization("Bearer session-token")
        val activity = phone()
        // A full choice undone by choosing the colour again adds nothing.
        choose(activity, 1, 0)
        choose(activity, 0)
        activity.view<View>(R.id.llAddToCart).performClick()
        choose(activity, 1, 0) // Silver 128 GB
        activity.view<View>(R.id.ivIncrement).performClick()
        activity.view<View>(R.id.llAddToCart).performClick()
        // One increment from 1 makes 2, so the cart must hold variation 2013 with quantity 2.
        waitFor { cart().any { it["variationId"].asInt == 2013 && it["quantity"].asInt == 2 } }
        // The toolbar title is expected to end with the cart count, computed here from the
        // server's cart.
        waitFor { activity.text(R.id.toolbar_title).endsWith("cart: ${cart().sumOf { it["quantity"].asInt }}") }
        // A total of exactly 2 shows the undone choice earlier added no cart line.
        assertEquals(2, cart().sumOf { it["quantity"].asInt })
        activity.view<View>(R.id.ivCart).performClick()
        val cartKey = AppPreferences.getInstance().getStringValue("CART_KEY", "")
        // The cart icon opens the cart page under CURRENT_ENV with the cart key as its query
        // parameter.
        assertEquals(Uri.parse(CURRENT_ENV + "eshop/cart?cartKey=$cartKey"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun aProductWithNoImageShowsItsOptionDetails() {
        // Changes the server data in place; the finally block puts back 201.png even if the
        // assertions fail.
        val product = server.data.getAsJsonObject("eshopStore").getAsJsonArray("products")[0].asJsonObject.getAsJsonObject("product")
        product.addProperty("imagePath", "")
        try {
            // With an empty image path, tapping the product image is expected to open a bottom
            // sheet with the option details.
            phone().view<View>(R.id.ivProduct).performClick()
            assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
        } finally {
            product.addProperty("imagePath", "201.png")
        }
    }

    /**
     * Runs the buy-with-plan flow up to the number check: choose Silver 128 GB, open the plan
     * sheet, wait for its plan list, check the first plan, continue, enter the number and submit.
     * The latest dialog is read again at each step because the sheet may be replaced between
     * steps.
     */
    private fun planUpToNumber(number: String): Activity {
        val activity = phone()
        choose(activity, 1, 0)
        activity.view<View>(R.id.tvBuyWithPlan).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RadioGroup>(R.id.rgPlans) != null }
        sheet().findViewById<RadioGroup>(R.id.rgPlans)!!.getChildAt(0).let { (it as RadioButton).isChecked = true }
        sheet().findViewById<View>(R.id.btnPlanContinue)!!.performClick()
        sheet().findViewById<EditText>(R.id.etPlanNumber)!!.setText(number)
        sheet().findViewById<View>(R.id.btnPlanCheckNumber)!!.performClick()
        return activity
    }

    @Test
    fun buyWithPlanPutsThePlanAndDeviceInTheCartAfterTheSmsCodeAndAWrongCodeShowsTheError() {
        planUpToNumber("0501234567")
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnPlanSendCode) != null }
        sheet().findViewById<View>(R.id.btnPlanSendCode)!!.performClick()
        // Waits until the server's outbox holds the plan-code message, so a code exists before any
        // is entered.
        waitFor { server.data.getAsJsonArray("outbox").any { it.asJsonObject["text"].asString.startsWith("Your e-shop plan code") } }
        val codeSheet = sheet()
        // A wrong code first; the error text is then looked for anywhere in the latest dialog's
        // window.
        codeSheet.findViewById<EditText>(R.id.etPlanCode)!!.setText("0000")
        codeSheet.findViewById<View>(R.id.btnPlanVerifyCode)!!.performClick()
        waitFor { ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "That code is not valid", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        // The right code for this number is taken from the server through smsCode.
        codeSheet.findViewById<EditText>(R.id.etPlanCode)!!.setText(server.smsCode("0501234567"))
        codeSheet.findViewById<View>(R.id.btnPlanVerifyCode)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnPlanAddToCart) != null }
        sheet().findViewById<View>(R.id.btnPlanAddToCart)!!.performClick()
        // offer?.planName means a cart line without an offer simply fails to match instead of
        // throwing.
        waitFor { cart().any { it["variationId"].asInt == 2013 && it.getAsJsonObject("offer")?.get("planName")?.asString == "Basic 100" } }
    }

    @Test
    fun aNumberThatMayNotTakeThePlanShowsTheNotEligibleDialog() {
        planUpToNumber("0559999999")
        // The dialog is matched by its title; the as? cast skips any latest dialog that is not an
        // AlertDialog.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title } == "Number not eligible" }
    }

    /**
     * Holds the last value the code sheet passed to its result callback; it stays null when none
     * is reported, which the cancel test checks.
     */
    private var result: Boolean? = null

    /** The track-order code sheet over a screen, after the order-tracking screen asked for a code for C100. */
    private fun codeSheet(): Pair<AppCompatActivity, TrackOrderVerification> {
        // Asks the server directly to send a code for C100, so a code is waiting before the sheet
        // is shown; the response is closed unread.
        val body = RequestBody.create(MediaType.parse("application/json"), """{"customerId":"C100"}""")
        OkHttpClient().newCall(Request.Builder().url(CURRENT_ENV + "ecommerce/trackorder/otp/send").post(body).build()).execute().close()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // The last two arguments are callbacks: the first does nothing and the second stores what
        // the sheet reports into result.
        val sheet = TrackOrderVerification(null, "C100", "050****567", {}, { result = it })
        sheet.show(activity.supportFragmentManager, TrackOrderVerification.getTag())
        ShadowLooper.idleMainLooper()
        return activity to sheet
    }

    /**
     * Puts one character of code into each of the four fields in order; code needs at least four
     * characters or code[i] throws.
     */
    private fun type(sheet: TrackOrderVerification, code: String) =
        listOf(R.id.etFieldOne, R.id.etFieldTwo, R.id.etFieldThree, R.id.etFieldFour).forEachIndexed { i, id ->
            sheet.requireView().findViewById<EditText>(id).setText(code[i].toString())
        }

    @Test
    fun theCodeReceivedConfirmsAndAWrongCodeShowsTheError() {
        val (activity, sheet) = codeSheet()
        type(sheet, "0000")
        // A wrong code is expected to show its error in the resend status line.
        waitFor { sheet.requireView().findViewById<TextView>(R.id.tvwOtpResendStatus).text == "That code was not valid" }
        type(sheet, server.smsCode("0501234567"))
        waitFor { result == true }
        // single() fails unless the view model holds exactly one order, which must be ORD-7001.
        assertEquals("ORD-7001", activity.getViewModel<TrackOrderViewModel>().orderList.value!!.single().orderId)
    }

    @Test
    fun resendAfterTheCountdownAndCancelCloses() {
        val (activity, sheet) = codeSheet()
        val resend = sheet.requireView().findViewById<TextView>(R.id.tvwOtpResend)
        // The resend link starts hidden while the countdown runs.
        assertEquals(View.INVISIBLE, resend.visibility)
        val sent = server.data.getAsJsonArray("outbox").size()
        // Advances the main looper by 121 seconds of scheduled time, past the countdown, without
        // real waiting.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, resend.visibility)
        resend.performClick()
        // Resending must add exactly one message to the outbox and hide the link again.
        waitFor { server.data.getAsJsonArray("outbox").size() == sent + 1 && resend.visibility == View.INVISIBLE }
        sheet.requireView().findViewById<View>(R.id.tvwCancel).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag(TrackOrderVerification.getTag()))
        // Cancel closes the sheet without reporting a result, so result stays null.
        assertNull(result)
    }
}
