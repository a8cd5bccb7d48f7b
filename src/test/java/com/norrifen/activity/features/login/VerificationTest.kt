/*
 * Drives the one-time-code verification screens under Robolectric against the test server, and
 * expects a correct code to finish the activity with RESULT_OK and a "Success" result extra. Most
 * tests first get a quick-access session from the login repository, which makes the server hold an
 * SMS code for the number. They then read that code back from the server and type it into the
 * screen. Other cases cover a wrong code followed by a resend, a data line verified by an ID, the
 * friend-number flow returning its own extras, and the number-entry screen that starts the OTP
 * screen for a result.
 */
package com.norrifen.activity.features.login

import com.norrifen.activity.waitFor
import com.norrifen.activity.smsCode
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.customviews.CustomOTPInputField
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.features.login.data.LoginRepository
import com.norrifen.activity.features.login.view.NewQuickAccessOTPActivity
import com.norrifen.activity.features.login.view.VerificationActivity
import com.norrifen.activity.features.numberVerification.FriendNumberActivity
import com.norrifen.activity.features.numberVerification.NumberVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VerificationTest {

    /**
     * Server handle the tests read each number's current SMS code from, both before and after a
     * resend.
     */
    private val server = TestServer.use()
    /**
     * A getter, so each access fetches the application of the running test instead of one captured
     * when the class was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Null when no dialog has been shown, when the latest one is not an AlertDialog, or when it
     * has no message view, so a waitFor on it keeps polling instead of throwing.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A quick-access session for the number, whose code the server has sent. */
    private fun quickLogin(msisdn: String) =
        (get<LoginRepository>(LoginRepository::class.java).quickLogin(msisdn, "test") as Either.Right<AuthResponse>).b

    /**
     * setup() takes the activity through create, start and resume so its views exist before text
     * is typed into them.
     */
    private fun verification(msisdn: String, auth: AuthResponse) = Robolectric.buildActivity(VerificationActivity::class.java,
        VerificationActivity.NAVIGATOR.createIntent(context, msisdn, auth, bundleOf("IS_NUMBER_VERIFICATION_PROCESS" to true))).setup().get()

    /**
     * The code is checked through the server, so the result only exists once the activity is
     * finishing; reading it earlier would see the default result.
     */
    private fun assertSuccess(activity: Activity) {
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Success", shadowOf(activity).resultIntent.getStringExtra("result"))
    }

    @Test
    fun theCodeReceivedVerifiesTheNumber() {
        val activity = verification("0501234567", quickLogin("0501234567"))
        // No button is pressed: filling the field alone is expected to submit the code.
        activity.findViewById<EditText>(R.id.mActivationCode_et).setText(server.smsCode("0501234567"))
        assertSuccess(activity)
    }

    @Test
    fun aNotificationWithoutAnOfferLeavesTheFlowsOwnResult() {
        // Same flow as the first test plus a NotificationId extra, and the test expects the
        // ordinary Success result rather than anything tied to the notification.
        val activity = Robolectric.buildActivity(VerificationActivity::class.java, VerificationActivity.NAVIGATOR.createIntent(context,
            "0501234567", quickLogin("0501234567"), bundleOf("IS_NUMBER_VERIFICATION_PROCESS" to true, "NotificationId" to "N1"))).setup().get()
        activity.findViewById<EditText>(R.id.mActivationCode_et).setText(server.smsCode("0501234567"))
        assertSuccess(activity)
    }

    @Test
    fun wrongCodeShowsTheErrorAndResendWorks() {
        val activity = verification("0559876543", quickLogin("0559876543"))
        val code = server.smsCode("0559876543")
        // Picks a code sure to differ from the real one: "2222" when the sent code is "1111",
        // otherwise "1111".
        activity.findViewById<EditText>(R.id.mActivationCode_et).setText(if (code == "1111") "2222" else "1111")
        waitFor { dialogText() == "The code you entered is not correct." }
        // Moves the main looper's clock 61 seconds on, and the test relies on the resend link
        // working after that much time has passed.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        activity.findViewById<View>(R.id.mResendAgain_tv).performClick()
        // Both are polled together because the new code on the server and the success dialog may
        // appear in either order.
        waitFor { server.smsCode("0559876543") != code && dialogText() == "The operation was completed successfully." }
        activity.findViewById<EditText>(R.id.mActivationCode_et).setText(server.smsCode("0559876543"))
        assertSuccess(activity)
    }

    @Test
    fun aDataLineIsVerifiedByItsOwnersId() {
        // An empty AuthResponse stands for a data line with no quick-access session, and the typed
        // code is the owner's ID number.
        val activity = verification("0812345678", AuthResponse())
        activity.findViewById<EditText>(R.id.mActivationCode_et).setText("1012345678")
        // Unlike the SMS cases, this path needs an explicit tap on the confirm button.
        activity.findViewById<View>(R.id.mConfirm_btn).performClick()
        assertSuccess(activity)
        // The successful ID check must not leave any toast behind.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun buyAddonReturnsTheRetrievedUserAndLowBalance() {
        // The extras supply the number, a low-balance flag and the quick-access session that the
        // friend-number screen verifies.
        val activity = Robolectric.buildActivity(FriendNumberActivity::class.java, Intent(context, FriendNumberActivity::class.java)
            .putExtra("msisdn", "0559876543").putExtra("IS_LOW_BALANCE", true).putExtra("AUTH_RESPONSE", quickLogin("0559876543"))).setup().get()
        activity.findViewById<EditText>(R.id.mActivationCode_et).setText(server.smsCode("0559876543"))
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The number from the msisdn extra comes back as RETRIEVED_USER, and the IS_LOW_BALANCE
        // flag comes back as LOW_BALANCE; with a default of false, a missing extra fails the
        // assert.
        assertEquals("0559876543", shadowOf(activity).resultIntent.getStringExtra("RETRIEVED_USER"))
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("LOW_BALANCE", false))
    }

    @Test
    fun numberVerificationOpensTheLoginFormAndReturnsItsResult() {
        assertEquals(1000, NumberVerificationActivity.NAVIGATOR.getRequestCode())
        val activity = Robolectric.buildActivity(NumberVerificationActivity::class.java,
            NumberVerificationActivity.NAVIGATOR.createIntent(context)).setup().get()
        assertEquals(context.getString(R.string.enter_your_number), activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        activity.findViewById<CustomInputField>(R.id.inputMsisdn).text = "0501234567"
        activity.findViewById<View>(R.id.btnVerifyNumber).performClick()
        // Robolectric records started activities but never launches them, so the test waits for
        // the request and then builds the OTP screen from its intent by hand.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        val otp = Robolectric.buildActivity(NewQuickAccessOTPActivity::class.java, started.intent).setup().get()
        otp.findViewById<CustomOTPInputField>(R.id.otpField).setOTP(server.smsCode("0501234567"))
        otp.findViewById<View>(R.id.btnSubmit).performClick()
        assertSuccess(otp)
        // Hands the OTP screen's code and intent back to the parent, which is then expected to
        // report Success as its own result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(otp).resultCode, shadowOf(otp).resultIntent)
        assertSuccess(activity)
    }
}
