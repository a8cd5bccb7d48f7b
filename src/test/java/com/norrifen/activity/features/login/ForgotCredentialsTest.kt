/*
 * Robolectric tests for recovering a password or username: the forgot screen, then the
 * channel-choice screen, then the confirmation screen. Each test builds one screen from its
 * intent, clicks, and then checks the intent it started, the latest alert dialog, or the "outbox"
 * of messages the TestServer sent. Steps that call the server finish asynchronously, so waitFor
 * polls for their effect. Steps that only navigate are checked at once.
 */
package com.norrifen.activity.features.login

import com.norrifen.activity.waitFor
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.login.data.ResetType
import com.norrifen.activity.features.login.view.NewForgotPasswordActivity
import com.norrifen.activity.features.login.view.NewResetPasswordActivity
import com.norrifen.activity.features.login.view.NewResetPasswordConfirmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgotCredentialsTest {

    /**
     * Runs in a field initializer, so every test instance sets up the server. The handle's data
     * holds the outbox that lastSent reads.
     */
    private val server = TestServer.use()
    /**
     * A getter, so each use fetches the application of the test that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume. The username defaults to empty,
     * so the username field starts blank.
     */
    private fun forgot(type: ForgotType, username: String = "") =
        Robolectric.buildActivity(NewForgotPasswordActivity::class.java, NewForgotPasswordActivity.createIntent(context, type, username)).setup().get()

    private fun reset(type: ForgotType, mobile: String, id: String) =
        Robolectric.buildActivity(NewResetPasswordActivity::class.java, NewResetPasswordActivity.newIntent(context, type, mobile, id)).setup().get()

    /**
     * The newest message is the last element of the outbox array. If the outbox is empty, last()
     * throws NoSuchElementException.
     */
    private fun lastSent(): JsonObject = server.data.getAsJsonArray("outbox").last().asJsonObject

    /**
     * Throws if there is no dialog or it is not an AlertDialog, so callers wait for one before
     * reading its text.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun usernameAndMobileOfAnAccountContinueToTheChannelChoice() {
        val activity = forgot(ForgotType.PASSWORD, "sara.h")
        // The username passed in the intent is prefilled in the form.
        assertEquals("sara.h", activity.field(R.id.cifUserName).text)
        activity.field(R.id.cifMobileNumber).text = "0501234567"
        activity.findViewById<TextView>(R.id.btnNext).performClick()
        // peekNextStartedActivity leaves the intent queued, and nextStartedActivity on the next
        // line takes it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewResetPasswordActivity::class.java.name, next.component!!.className)
        assertEquals("0501234567", next.getStringExtra("MOBILE_NO"))
        assertEquals("sara.h", next.getStringExtra("USER_NAME_OR_IQAMA"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPairThatDoesNotMatchShowsTheServersError() {
        val activity = forgot(ForgotType.PASSWORD, "sara.h")
        activity.field(R.id.cifMobileNumber).text = "0591111111"
        activity.findViewById<TextView>(R.id.btnNext).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        // The mobile number does not match the account, so the server's own message appears in the
        // dialog.
        assertEquals("This number is not registered with us.", dialogText())

        // On the channel choice the backend checks the pair itself.
        val choice = reset(ForgotType.PASSWORD, "0559876543", "sara.h")
        choice.findViewById<TextView>(R.id.btnSend).performClick()
        // The dialog from the forgot step is still the latest until the new one opens, so the wait
        // compares the text and does not only check that a dialog exists.
        waitFor { dialogText() == "The username and mobile number do not match any account." }
    }

    @Test
    fun switchingToForgotUsernameChangesTheFields() {
        val activity = forgot(ForgotType.PASSWORD)
        // Switching modes involves no server call, so the started intent is read right away
        // without waitFor.
        activity.findViewById<TextView>(R.id.txtForgotUserNamePassword).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ForgotType.USERNAME, next.getSerializableExtra("FORGOT_SCREEN_TYPE"))
        assertTrue(activity.isFinishing)
        // The started intent is built into a real activity to check the username variant: the
        // message, an ID-number hint, and a link back to the password flow.
        val username = Robolectric.buildActivity(NewForgotPasswordActivity::class.java, next).setup().get()
        assertEquals(context.getString(R.string.forgot_your_username_enter_your_information_below), username.findViewById<TextView>(R.id.txtMessage).text)
        assertEquals(context.getString(R.string.id_number), username.field(R.id.cifUserName).hint)
        assertEquals(context.getString(R.string.forgot_your_password), username.findViewById<TextView>(R.id.txtForgotUserNamePassword).text)
    }

    @Test
    fun smsOrEmailSendsTheInstructionsToTheAccountAndOpensTheConfirmation() {
        // Nothing is selected before Send, and the result is ResetType.SMS, so SMS is the default
        // channel.
        var activity = reset(ForgotType.PASSWORD, "0501234567", "sara.h")
        activity.findViewById<TextView>(R.id.btnSend).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        var next = shadowOf(activity).nextStartedActivity
        assertEquals(NewResetPasswordConfirmActivity::class.java.name, next.component!!.className)
        assertEquals(ResetType.SMS, next.getSerializableExtra("RESET_TYPE"))
        // The SMS goes to the mobile number passed to the screen.
        assertEquals("0501234567", lastSent()["to"].asString)
        assertTrue(lastSent()["text"].asString.startsWith("Your password reset code is"))

        // In the username flow with an ID number, choosing e-mail sends to the address the server
        // holds for the account, not to the mobile number.
        activity = reset(ForgotType.USERNAME, "0501234567", "1012345678")
        activity.findViewById<TextView>(R.id.rbSendEmail).performClick()
        activity.findViewById<TextView>(R.id.btnSend).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        next = shadowOf(activity).nextStartedActivity
        assertEquals(ResetType.EMAIL, next.getSerializableExtra("RESET_TYPE"))
        assertEquals("sara@mail.example", lastSent()["to"].asString)
        assertEquals("Your username is sara.h", lastSent()["text"].asString)
    }

    @Test
    fun confirmationSaysWhatWasSentAndWhereAndGoesHome() {
        // Built straight from its intent with no server involved; the heading and body text come
        // from the ForgotType and ResetType pair.
        val intent = NewResetPasswordConfirmActivity.newIntent(context, ForgotType.USERNAME, ResetType.EMAIL)
        val activity = Robolectric.buildActivity(NewResetPasswordConfirmActivity::class.java, intent).setup().get()
        assertEquals(context.getString(R.string.you_ve_got_mail), activity.findViewById<TextView>(R.id.txtMessage).text)
        assertEquals(context.getString(R.string.we_sent_you_an_email_for_username), activity.findViewById<TextView>(R.id.txtResetMessage).text)
        activity.findViewById<TextView>(R.id.btnBackToHome).performClick()
        // Back to home starts the dashboard and finishes this screen.
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
