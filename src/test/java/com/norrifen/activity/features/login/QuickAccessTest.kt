/*
 * Robolectric tests for quick access by mobile number. For a regular number, the number screen
 * starts the SMS-code screen for result with request code 1001, and the right code either signs in
 * or, in the subscription flow, returns a "Success" result. A data-line number is sent to the ID
 * screen instead, with its result forwarded. The tests read sent codes from the TestServer through
 * smsCode, and a resend shows up as growth of its outbox.
 */
package com.norrifen.activity.features.login

import com.norrifen.activity.waitFor
import com.norrifen.activity.smsCode
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.customviews.BottomSheetOneAction
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.customviews.CustomOTPInputField
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.login.view.NewQuickAccessActivity
import com.norrifen.activity.features.login.view.NewQuickAccessIqamaActivity
import com.norrifen.activity.features.login.view.NewQuickAccessOTPActivity
import com.norrifen.activity.features.oauth2.data.remote.request.OtpLoginRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuickAccessTest {

    private val server = TestServer.use()

    /**
     * Every step is null-safe, so waitFor can poll this before any dialog exists or while the
     * latest dialog is not an alert.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun session() = get<SessionProvider>(SessionProvider::class.java)

    /**
     * The second argument is the subscription flag; the customer-type test varies the last two.
     */
    private fun quickAccess(subscription: Boolean = false) =
        Robolectric.buildActivity(NewQuickAccessActivity::class.java, NewQuickAccessActivity.createIntent(
            RuntimeEnvironment.getApplication(), subscription, false, "ALL")).setup().get()

    /**
     * The click happens whether or not the button is enabled, so an invalid number simply leads
     * nowhere.
     */
    private fun typeNumberAndContinue(activity: Activity, msisdn: String) {
        activity.findViewById<CustomInputField>(R.id.inputMsisdn).text = msisdn
        activity.findViewById<View>(R.id.btnVerifyNumber).performClick()
    }

    /** Quick access with a mobile number, then the SMS-code screen it opens. */
    private fun otpScreen(msisdn: String, subscription: Boolean = false): Activity {
        val quick = quickAccess(subscription)
        typeNumberAndContinue(quick, msisdn)
        // The code screen is started for result, so the test reads it from the for-result queue.
        waitFor { shadowOf(quick).peekNextStartedActivityForResult() != null }
        val started = shadowOf(quick).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        assertEquals(NewQuickAccessOTPActivity::class.java.name, started.intent.component!!.className)
        // The code screen is built from the captured intent, so it gets the number the user
        // entered.
        return Robolectric.buildActivity(NewQuickAccessOTPActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun mobileNumberGoesToSmsCodeAndTheCodeSignsIn() {
        val otp = otpScreen("0501234567")
        // smsCode returns the code the server sent to that number.
        otp.findViewById<CustomOTPInputField>(R.id.otpField).setOTP(server.smsCode("0501234567"))
        otp.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { session().authorization == SessionProvider.Authorization.NORRIFEN }
        assertEquals(DashboardActivity::class.java.name, shadowOf(otp).nextStartedActivity.component!!.className)
        // The number is offered again on the next quick access.
        assertEquals("0501234567", quickAccess().findViewById<CustomInputField>(R.id.inputMsisdn).text)
    }

    @Test
    fun theCodeCheckSendsItsRequestDate() {
        // Gson, as the API's converter, writes the fields of the request.
        val deviceInfo = Gson().toJsonTree(OtpLoginRequest(msisdnNumber = "0501234567")).asJsonObject["deviceInfo"].asJsonObject
        assertNotEquals("", deviceInfo["requestDate"].asString)
    }

    @Test
    fun inSubscriptionFlowTheCodeReturnsSuccess() {
        // In the subscription flow the code screen finishes with a result and does not open the
        // dashboard.
        val otp = otpScreen("0559876543", subscription = true)
        otp.findViewById<CustomOTPInputField>(R.id.otpField).setOTP(server.smsCode("0559876543"))
        otp.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { otp.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(otp).resultCode)
        assertEquals("Success", shadowOf(otp).resultIntent.getStringExtra("result"))
    }

    @Test
    fun wrongCodeShowsTheErrorAndResendWorksAfterTheTimer() {
        val otp = otpScreen("0501234567")
        val first = server.smsCode("0501234567")
        // Picks a code that always differs from the real one: "2222" if the sent code is "1111",
        // otherwise "1111".
        otp.findViewById<CustomOTPInputField>(R.id.otpField).setOTP(if (first == "1111") "2222" else "1111")
        otp.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { dialogText() == "The code you entered is not correct." }
        // The resend link stays hidden while the countdown runs.
        assertEquals(View.GONE, otp.findViewById<View>(R.id.txtResendOTP).visibility)
        // Moves main-looper time forward 61 seconds so the countdown ends without real waiting.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // The outbox size is taken before the resend, so the wait below expects exactly one new
        // message.
        val outbox = server.data.getAsJsonArray("outbox").size()
        otp.findViewById<View>(R.id.txtResendOTP).performClick()
        waitFor { server.data.getAsJsonArray("outbox").size() == outbox + 1 && dialogText() == "The operation was completed successfully." }
        // After the resend, smsCode gives the newest code, which signs in.
        otp.findViewById<CustomOTPInputField>(R.id.otpField).setOTP(server.smsCode("0501234567"))
        otp.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { session().authorization == SessionProvider.Authorization.NORRIFEN }
    }

    @Test
    fun dataLineGoesToTheIdStepWhereTheRightIdSignsIn() {
        val quick = quickAccess(subscription = true)
        // These asserts run right after the click with no wait, so the screen routes this number
        // to the ID step without waiting on the server.
        typeNumberAndContinue(quick, "0812345678")
        assertTrue(quick.isFinishing)
        val started = shadowOf(quick).nextStartedActivity
        assertEquals(NewQuickAccessIqamaActivity::class.java.name, started.component!!.className)
        // FLAG_ACTIVITY_FORWARD_RESULT passes the ID screen's result on to whatever started quick
        // access.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        val id = Robolectric.buildActivity(NewQuickAccessIqamaActivity::class.java, started).setup().get()
        // The right ID signs in, finishes with "result" = "Success", and sets the session to
        // NORRIFEN.
        id.findViewById<CustomInputField>(R.id.inputIqama).text = "1012345678"
        id.findViewById<View>(R.id.btnNext).performClick()
        waitFor { id.isFinishing }
        assertEquals("Success", shadowOf(id).resultIntent.getStringExtra("result"))
        assertEquals(SessionProvider.Authorization.NORRIFEN, session().authorization)
    }

    @Test
    fun wrongIdShowsTheServersError() {
        // Opened directly with the data-line number, so no quick-access step comes first.
        val id = Robolectric.buildActivity(NewQuickAccessIqamaActivity::class.java, NewQuickAccessIqamaActivity.createIntent(
            RuntimeEnvironment.getApplication(), "0812345678", false)).setup().get()
        id.findViewById<CustomInputField>(R.id.inputIqama).text = "2023456789"
        id.findViewById<View>(R.id.btnNext).performClick()
        waitFor { dialogText() == "The ID number does not match this line." }
        // An ID that does not match leaves the session not signed in.
        assertNotEquals(SessionProvider.Authorization.NORRIFEN, session().authorization)
    }

    @Test
    fun invalidNumberIsRefusedAndUnknownNumberGetsTheServersError() {
        val quick = quickAccess()
        // "12345" is too short, so the button stays disabled, an inline error appears and nothing
        // starts.
        typeNumberAndContinue(quick, "12345")
        assertFalse(quick.findViewById<View>(R.id.btnVerifyNumber).isEnabled)
        // Searches the field's direct child views for a shown TextView with the invalid_number
        // text.
        assertTrue(quick.findViewById<CustomInputField>(R.id.inputMsisdn).let { field ->
            (0 until field.childCount).map { field.getChildAt(it) }.any { it is TextView && it.isShown && it.text == quick.getString(R.string.invalid_number) } })
        assertEquals(null, shadowOf(quick).nextStartedActivity)
        // A well-formed number reaches the server, and its error for an unknown number appears in
        // a dialog.
        typeNumberAndContinue(quick, "0500000000")
        waitFor { dialogText() == "This number is not registered with us." }
    }

    @Test
    fun aNumberOfAnotherCustomerTypeGetsOneFilledSheetAlsoWhenRecreated() {
        // The controller is kept so the test can recreate the activity. Customer type "POSTPAID"
        // with this number leads to the bottom sheet.
        val controller = Robolectric.buildActivity(NewQuickAccessActivity::class.java, NewQuickAccessActivity.createIntent(
            RuntimeEnvironment.getApplication(), false, true, "POSTPAID")).setup()
        typeNumberAndContinue(controller.get(), "0501234567")
        // The sheet appears only after the server replies, so the test waits for its tag.
        waitFor { controller.get().supportFragmentManager.findFragmentByTag("BottomSheetOneAction") != null }
        // The sheet recreated without its text closes; the screen shows its answer again.
        controller.recreate()
        // Runs the pending fragment work after recreation: the restored sheet closes and the
        // screen shows its sheet again.
        ShadowLooper.idleMainLooper()
        // single() checks that recreation leaves exactly one sheet, and that it carries the
        // postpaid text.
        val sheet = controller.get().supportFragmentManager.fragments.filterIsInstance<BottomSheetOneAction>().single()
        assertEquals(controller.get().getString(R.string.bundle_for_postpaid_users),
            sheet.requireView().findViewById<TextView>(R.id.contentTV).text.toString())
    }

    @Test
    fun registerAndLanguageLinksWork() {
        val quick = quickAccess()
        // On a fresh screen, the language link switches the session to Arabic.
        quick.findViewById<View>(R.id.txtLanguage).performClick()
        assertEquals(Language.AR, session().getLanguage())
        // The register link starts registration and finishes quick access.
        quick.findViewById<View>(R.id.txtRegister).performClick()
        assertEquals("com.norrifen.activity.features.login.view.NewRegisterActivity", shadowOf(quick).nextStartedActivity.component!!.className)
        assertTrue(quick.isFinishing)
    }
}
