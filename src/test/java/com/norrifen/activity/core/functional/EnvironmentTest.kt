/*
 * Checks the environment picker and the URL switching it drives. A pick sets CURRENT_ENV at once.
 * Save stores the pick under SELECTED_ENVIRONMENT and starts DownTimeService, and back leaves
 * without storing. The next backend call follows CURRENT_ENV, and app start restores the saved
 * value. The last test makes the shared test server report downtime and expects its message as a
 * toast.
 */
package com.norrifen.activity.core.functional

import android.content.Context
import android.widget.Button
import androidx.appcompat.widget.AppCompatRadioButton
import com.norrifen.activity.TestServer
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.activity.core.navigation.DownTimeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.norrifen.activity.features.login.data.LoginRepository
import com.norrifen.stub.StubServer
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RuntimeEnvironment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EnvironmentTest {

    /**
     * Opens the preferences file and key the picker writes to and app start reads from.
     */
    private fun prefs(activity: EnvironmentActivity) = activity.getSharedPreferences("ENVT_SHARED_PREF", Context.MODE_PRIVATE)

    @Test
    fun pickingSetsTheUrlSaveStoresItAndChecksDownTime() {
        val activity = Robolectric.buildActivity(EnvironmentActivity::class.java).setup().get()
        // Nothing saved: SIT is checked.
        assertTrue(activity.findViewById<AppCompatRadioButton>(ViewIds.apiSitRadioButton).isChecked)
        // The click alone changes CURRENT_ENV, before anything is saved.
        activity.findViewById<AppCompatRadioButton>(ViewIds.apiProdRadioButton).performClick()
        assertEquals("https://api.carrier.example", CURRENT_ENV)
        activity.findViewById<Button>(ViewIds.saveButton).performClick()
        assertEquals("https://api.carrier.example", prefs(activity).getString("SELECTED_ENVIRONMENT", ""))
        // Saving also starts the downtime check.
        assertEquals(DownTimeService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)

        // A saved choice is checked again on the next visit.
        val again = Robolectric.buildActivity(EnvironmentActivity::class.java).setup().get()
        // A new activity in the same test reads the stored value back.
        assertTrue(again.findViewById<AppCompatRadioButton>(ViewIds.apiProdRadioButton).isChecked)
    }

    @Test
    fun theChosenEnvironmentCarriesTheNextCallAndASavedOneIsAppliedAtStart() {
        // Counts the SMS a server has sent to the number, which is how the test tells which server
        // got a login.
        val codesTo = { server: StubServer -> server.data.getAsJsonArray("outbox").count { it.asJsonObject["to"].asString == "0501234567" } }
        // Goes through the repository Koin provides, as the app would.
        val login = { get<LoginRepository>(LoginRepository::class.java).quickLogin("0501234567", "ALL") }
        val first = TestServer.use()
        // Logs in once first, so the switch below must reach a client already in use.
        login()
        val second = StubServer()
        // A second server on its own URL.
        val url = second.start()
        try {
            // As a pick on EnvironmentActivity does, once the backend has been called.
            CURRENT_ENV = url
            val before = codesTo(first)
            login()
            // After the switch the first server gets nothing new, and the second gets exactly one
            // code.
            assertEquals(before, codesTo(first))
            assertEquals(1, codesTo(second))

            // A saved choice is the one the app starts on.
            CURRENT_ENV = "https://api.carrier.example"
            val app = RuntimeEnvironment.getApplication()
            // commit writes synchronously, so onCreate sees the value.
            app.getSharedPreferences("ENVT_SHARED_PREF", Context.MODE_PRIVATE).edit().putString("SELECTED_ENVIRONMENT", url).commit()
            app.onCreate()
            assertEquals(url, CURRENT_ENV)
        } finally {
            // Stops the second server even when an assert fails.
            second.stop()
        }
    }

    @Test
    fun backLeavesWithoutSaving() {
        val activity = Robolectric.buildActivity(EnvironmentActivity::class.java).setup().get()
        // Picks preprod, which would be saved if the form were saved.
        activity.findViewById<AppCompatRadioButton>(ViewIds.apiPreprodRadioButton).performClick()
        activity.findViewById<Button>(ViewIds.backButton).performClick()
        assertTrue(activity.isFinishing)
        // A null default tells an absent key apart from a stored empty value.
        assertNull(prefs(activity).getString("SELECTED_ENVIRONMENT", null))
    }

    @Test
    fun downTimeServiceShowsTheServersNotice() {
        val server = TestServer.use()
        // Changes the data of the shared server, which every test uses.
        server.data.getAsJsonObject("downtime").addProperty("down", true)
        server.data.getAsJsonObject("downtime").addProperty("message", "Down for maintenance")
        try {
            // Starts the service as the system would: flags 0, start id 1.
            Robolectric.buildService(DownTimeService::class.java).create().startCommand(0, 1)
            val deadline = System.currentTimeMillis() + 5000
            // Polls for a toast for up to 5 seconds, idling the main looper so the service's
            // result can show.
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
            assertEquals("Down for maintenance", ShadowToast.getTextOfLatestToast())
        } finally {
            // Clears the flag even on failure, so later tests on the shared server don't see
            // downtime.
            server.data.getAsJsonObject("downtime").addProperty("down", false)
        }
    }
}
