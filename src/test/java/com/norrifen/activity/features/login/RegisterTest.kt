/*
 * Robolectric tests for registration, on the new NewRegisterActivity and on the older
 * RegisterActivity. Each test fills the fields, checks the validation shown as text is typed,
 * submits to the TestServer, and waits for the next screen or an error dialog. canSignIn then
 * checks the new account through LoginRepository directly, not through the UI. newName appends
 * System.nanoTime() mod 1,000,000 to a fixed prefix; for example, 12345678901 gives "nora678901".
 */
package com.norrifen.activity.features.login

import com.norrifen.activity.waitFor
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.login.data.LoginRepository
import com.norrifen.activity.features.login.view.NewLoginActivity
import com.norrifen.activity.features.login.view.NewRegisterActivity
import com.norrifen.activity.features.register.view.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    /**
     * Runs once per test instance, because JUnit creates a new instance for each test.
     */
    init { TestServer.use() }
    private val context get() = RuntimeEnvironment.getApplication()
    private val newName = "nora" + System.nanoTime() % 1000000

    /**
     * No intent is given, so Robolectric's default intent for the class is used.
     */
    private fun open() = Robolectric.buildActivity(NewRegisterActivity::class.java).setup().get()

    private fun NewRegisterActivity.fill(username: String, email: String, password: String) {
        field(R.id.cifUserName).text = username
        field(R.id.cifEmailAddress).text = email
        field(R.id.cifPassword).text = password
    }

    /**
     * Calls login on the test thread and counts only an Either.Right as a successful sign-in.
     */
    private fun canSignIn(username: String, password: String) =
        get<LoginRepository>(LoginRepository::class.java).login(username, password) is Either.Right

    @Test
    fun newAccountIsCreatedAndSignsInNext() {
        val activity = open()
        // The e-mail is left empty, and registration still succeeds.
        activity.fill(newName, "", "Nora2024pass")
        activity.findViewById<View>(R.id.btnRegister).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The new screen sends the user to login after registering; the older screen goes to the
        // dashboard instead.
        assertEquals(NewLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(canSignIn(newName, "Nora2024pass"))
    }

    @Test
    fun passwordStrengthShowsAsTyped() {
        val activity = open()
        // "layla" fails the password requirement, while "Layla2024x" passes it.
        activity.fill("layla.m", "layla@mail.example", "layla")
        // The error text is child 1 of the input field's LinearLayout, so this depends on that
        // layout order.
        val error = (activity.field(R.id.cifPassword) as LinearLayout).getChildAt(1) as TextView
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(context.getString(R.string.password_requirement), error.text)
        assertFalse(activity.findViewById<View>(R.id.btnRegister).isEnabled)
        activity.field(R.id.cifPassword).text = "Layla2024x"
        assertEquals(View.GONE, error.visibility)
        assertTrue(activity.findViewById<View>(R.id.btnRegister).isEnabled)
    }

    @Test
    fun takenUsernameShowsTheServersError() {
        val activity = open()
        // The username belongs to an existing account, so the server rejects it and the test waits
        // for its dialog.
        activity.fill("sara.h", "", "Another2024")
        activity.findViewById<View>(R.id.btnRegister).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertEquals("This username is already taken.", message)
    }

    @Test
    fun termsAndLoginLinksWork() {
        val activity = open()
        activity.findViewById<View>(R.id.txtTermConditions).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        // trimEnd('/') drops a trailing slash from the base, so "base/" becomes "base/terms" and
        // not "base//terms".
        assertEquals(CURRENT_ENV.trimEnd('/') + "/terms", terms.data.toString())
        // The login link starts the login screen and finishes this one.
        activity.findViewById<View>(R.id.txtLogin).performClick()
        assertEquals(NewLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun olderScreenRegistersThroughItsOwnFragment() {
        // The older screen has its own intent factory and view ids, and it sets plain EditText
        // fields.
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, RegisterActivity.createIntent(context)).setup().get()
        val emailError = activity.findViewById<View>(R.id.errorPlaceholderEmail)
        activity.findViewById<EditText>(R.id.mUserName_et).setText(newName)
        // "nora@" shows the e-mail error, and a full address hides it again.
        activity.findViewById<EditText>(R.id.mEmail_et).setText("nora@")
        assertEquals(View.VISIBLE, emailError.visibility)
        activity.findViewById<EditText>(R.id.mEmail_et).setText("nora@mail.example")
        assertEquals(View.GONE, emailError.visibility)
        activity.findViewById<EditText>(R.id.mPassword_et).setText("Nora2024pass")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.errorPlaceholderPassword).visibility)
        val signUp = activity.findViewById<View>(R.id.mSignUp_btn)
        assertTrue(signUp.isEnabled)
        signUp.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The older flow lands on the dashboard, and the new account can sign in afterwards.
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(canSignIn(newName, "Nora2024pass"))
    }
}
