/*
 * Robolectric tests for the login screen: the credential form, its links, and sign-in by
 * fingerprint. Before each test, setUp starts the TestServer and installs the fake key store,
 * because a successful sign-in saves the password encrypted through AccountHelper. Results are
 * read from the Koin-provided SessionProvider's authorization or from the activity the screen
 * starts, and waitFor polls for them. The fingerprint tests seed a preference, a stored account
 * and shadowed fingerprint hardware before opening the screen.
 */
package com.norrifen.activity.features.login

import com.norrifen.activity.waitFor
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norrifen.activity.NorrifenApp
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.security.AccountHelper
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.login.data.ForgotType
import com.norrifen.activity.features.login.view.NewForgotPasswordActivity
import com.norrifen.activity.features.login.view.NewLoginActivity
import com.norrifen.activity.features.login.view.NewRegisterActivity
import com.norrifen.activity.features.settings.data.FingerprintSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLooper

/**
 * A top-level extension that the other test files in this package also use. If the id is missing,
 * findViewById gives null and the caller's access to text fails.
 */
fun Activity.field(id: Int) = findViewById<CustomInputField>(id)

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    // A getter, so Koin is asked on each access and the current session is returned.
    private val session get() = get<SessionProvider>(SessionProvider::class.java)

    @Before
    fun setUp() {
        TestServer.use()
        // Must run before any sign-in or saveAccount, since both encrypt through the
        // "AndroidKeyStore" provider. Calling it again is harmless.
        FakeAndroidKeyStore.install()
    }

    // By default the intent targets NewLoginActivity with the application as its context.
    private fun open(intent: Intent = Intent(NorrifenApp.getInstance(), NewLoginActivity::class.java)) =
        Robolectric.buildActivity(NewLoginActivity::class.java, intent).setup().get()

    private fun NewLoginActivity.typeIn(username: String, password: String) {
        field(R.id.cifUserName).text = username
        field(R.id.cifPassword).text = password
    }

    @Test
    fun rightCredentialsSignInAndLandHome() {
        // Every test here that expects to reach the dashboard grants this permission before the
        // screen opens.
        shadowOf(NorrifenApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = open()
        activity.typeIn("sara.h", "Norrifen2024")
        activity.findViewById<View>(R.id.btnLogin).performClick()
        // Sign-in finishes asynchronously, so the test waits for the session to turn NORRIFEN.
        // single() then checks that exactly one account was saved.
        waitFor { session.authorization == SessionProvider.Authorization.NORRIFEN }
        val account = AccountHelper.getAccounts(activity).single()
        // The password is kept encrypted, not as it was typed.
        assertNotEquals("Norrifen2024", AccountHelper.getAccountManager()!!.getUserData(account, "password"))
        // getPassword decrypts the stored value back to the typed password.
        assertEquals("Norrifen2024", AccountHelper.getPassword(activity))
        // The dashboard starts after the session is set, so it needs a second wait.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNotificationWithoutAnOfferStillLandsHome() {
        shadowOf(NorrifenApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A "screen" extra of "Bills" with no offer attached still lands on the dashboard after
        // sign-in.
        val activity = open(Intent(NorrifenApp.getInstance(), NewLoginActivity::class.java).putExtra("screen", "Bills"))
        activity.typeIn("sara.h", "Norrifen2024")
        activity.findViewById<View>(R.id.btnLogin).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongPasswordShowsTheIncorrectCredentialsLine() {
        val activity = open()
        activity.typeIn("sara.h", "Wrong2024")
        activity.findViewById<View>(R.id.btnLogin).performClick()
        val line = activity.findViewById<TextView>(R.id.txtUsernamePaswdIncorrect)
        // The error line appears only after the server answers, and the session stays
        // NON_LOGGED_IN.
        waitFor { line.visibility == View.VISIBLE }
        assertEquals(SessionProvider.Authorization.NON_LOGGED_IN, session.authorization)
    }

    @Test
    fun loginStaysDisabledUntilBothFieldsAreValid() {
        val activity = open()
        val button = activity.findViewById<CustomBottomButton>(R.id.btnLogin)
        assertFalse(button.isEnabled)
        // Each pair is checked at once when typed. "9sara" keeps the button off even with a
        // password, a valid username with an empty password keeps it off, and only both valid
        // turns it on.
        activity.typeIn("9sara", "secret")
        assertFalse(button.isEnabled)
        activity.typeIn("sara.h", "")
        assertFalse(button.isEnabled)
        activity.typeIn("sara.h", "secret")
        assertTrue(button.isEnabled)
    }

    @Test
    fun linksOpenTheirTargets() {
        var activity = open()
        // With the username field empty, the forgot link opens the username variant.
        activity.findViewById<View>(R.id.txtForgotPassword).performClick()
        var next = shadowOf(activity).nextStartedActivity
        assertEquals(NewForgotPasswordActivity::class.java.name, next.component!!.className)
        assertEquals(ForgotType.USERNAME, next.getSerializableExtra("FORGOT_SCREEN_TYPE"))
        activity.field(R.id.cifUserName).text = "sara.h"
        // With a username typed, the same link opens the password variant and passes the username
        // under "USER_NAME".
        activity.findViewById<View>(R.id.txtForgotPassword).performClick()
        next = shadowOf(activity).nextStartedActivity
        assertEquals(ForgotType.PASSWORD, next.getSerializableExtra("FORGOT_SCREEN_TYPE"))
        assertEquals("sara.h", next.getStringExtra("USER_NAME"))

        // Going to register finishes the login screen.
        activity.findViewById<View>(R.id.txtRegister).performClick()
        assertEquals(NewRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // The previous activity is finishing, so a fresh screen is opened for each remaining link.
        activity = open()
        activity.findViewById<View>(R.id.txtLanguage).performClick()
        assertEquals(Language.AR, session.getLanguage())
        activity = open()
        activity.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }

    // The Robolectric shadow lets the test script hardware presence, enrolled fingerprints and the
    // result of authentication.
    private fun shadow(manager: FingerprintManager) = Shadow.extract<ShadowFingerprintManager>(manager)

    // The preference, the stored account and the hardware state are all set before open(). The
    // screen prefills the username and shows the fingerprint dialog while it opens.
    private fun openWithStoredFingerprint(): Pair<NewLoginActivity, FingerprintManager> {
        val app = NorrifenApp.getInstance()
        PlatformPreferences.getInstance(app).edit().putBoolean(FingerprintSettings.FINGERPRINT_ENABLED, true).apply()
        // Encrypts through the fake key store installed in setUp.
        AccountHelper.saveAccount(app, "sara.h", "Norrifen2024")
        val manager = app.getSystemService(FingerprintManager::class.java)
        shadow(manager).setIsHardwareDetected(true)
        shadow(manager).setDefaultFingerprints(1)
        return open() to manager
    }

    // Looks the dialog up by its "FINGERPRINT" tag; the nullable cast gives null when no dialog
    // was shown.
    private fun fingerprintDialog(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("FINGERPRINT") as DialogFragment?

    @Test
    fun recognisedFingerprintSignsInWithStoredCredentials() {
        shadowOf(NorrifenApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (activity, manager) = openWithStoredFingerprint()
        assertEquals("sara.h", activity.field(R.id.cifUserName).text)
        assertTrue(fingerprintDialog(activity)!!.isAdded)
        // Delivers a success callback, and the screen then signs in with the stored credentials.
        shadow(manager).authenticationSucceeds()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancellingTheFingerprintFallsBackToTheForm() {
        val (activity, _) = openWithStoredFingerprint()
        val dialog = fingerprintDialog(activity)!!
        // Clicking the dialog's second button dismisses it. idleMainLooper runs the pending
        // fragment transaction so that isAdded turns false.
        dialog.requireView().findViewById<Button>(R.id.second_dialog_button).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)
        // The username is still prefilled from the stored account, so typing the password alone
        // enables login.
        activity.field(R.id.cifPassword).text = "Norrifen2024"
        assertTrue(activity.findViewById<View>(R.id.btnLogin).isEnabled)
    }
}
