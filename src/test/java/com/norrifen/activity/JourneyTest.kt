/*
 * Drives quick-access sign-in end to end against the test server. The number goes into the
 * quick-access screen, and the code is read back from the server's SMS outbox. The test then
 * follows the started intents into the dashboard and the subscriptions screen. Two helpers keep it
 * in step with the app's background work: waitFor idles the main looper while polling, and started
 * drains the application's queue of started activities until the wanted screen appears.
 */
package com.norrifen.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.customviews.CustomOTPInputField
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.login.view.NewQuickAccessActivity
import com.norrifen.activity.features.login.view.NewQuickAccessOTPActivity
import com.norrifen.activity.features.services.activesubscription.view.ActiveSubscriptionActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A user signs in by quick access with the server's SMS code, reaches the dashboard, and sees their own subscriptions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
class JourneyTest {

    /**
     * Polls every 20 ms for up to 8 seconds, idling the main looper so posted callbacks and
     * results reach the views. The final assert fails the test on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    /**
     * Walks the whole view tree, hidden views included. Any TextView counts, so input fields' text
     * is collected too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first screen of the given class that the app has started, after those already seen. */
    private fun started(screen: Class<*>): Intent {
        // nextStartedActivity removes each intent it returns. Intents before the match are
        // dropped, while those after it stay for a later call.
        var found: Intent? = null
        waitFor {
            // The sequence ends at the first null, that is, when the queue is empty for this poll.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == screen.name }?.also { found = it }
            found != null
        }
        return found!!
    }

    @Test
    fun signInByQuickAccessThenSeeOwnActiveServices() {
        // Points the app at the shared test server, with the device online, before any screen
        // calls out.
        val server = TestServer.use()
        val app = RuntimeEnvironment.getApplication()
        val quick = Robolectric.buildActivity(NewQuickAccessActivity::class.java,
            NewQuickAccessActivity.createIntent(app, false, false, "ALL")).setup().get()
        quick.findViewById<CustomInputField>(R.id.inputMsisdn).text = "0501234567"
        quick.findViewById<View>(R.id.btnVerifyNumber).performClick()
        // The number check opens the code screen for a result, so the test waits on that queue
        // rather than on plain starts.
        waitFor { shadowOf(quick).peekNextStartedActivityForResult() != null }
        // The next call consumes the intent just peeked, and the code screen is built from it.
        val otp = Robolectric.buildActivity(NewQuickAccessOTPActivity::class.java,
            shadowOf(quick).nextStartedActivityForResult.intent).setup().get()
        // Takes the latest message sent to this number, so codes left by earlier tests don't
        // count.
        val sms = server.data.getAsJsonArray("outbox").map { it.asJsonObject }.last { it["to"].asString == "0501234567" }
        // The code is the message's last four characters.
        otp.findViewById<CustomOTPInputField>(R.id.otpField).setOTP(sms["text"].asString.takeLast(4))
        otp.findViewById<View>(R.id.btnSubmit).performClick()
        val home = started(DashboardActivity::class.java)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, home).setup().get()
        // The dashboard must stay open after setup rather than redirect or close.
        assertFalse(dashboard.isFinishing)

        // The dashboard's own link to the subscriptions, as its menus and pushes use it.
        Robolectric.buildActivity(DashboardActivity::class.java,
            DashboardActivity.createIntent(app, false, false, Uri.parse("norrifen://app/ActiveSubscription"))).setup()
        // The deep-link dashboard should start the subscriptions screen, and started waits for
        // that intent.
        val services = Robolectric.buildActivity(ActiveSubscriptionActivity::class.java, started(ActiveSubscriptionActivity::class.java)).setup().get()
        // Both service names the server returns for this user must appear on screen.
        waitFor { texts(services.window.decorView).containsAll(listOf("Caller tunes", "Missed call alerts")) }
    }
}
