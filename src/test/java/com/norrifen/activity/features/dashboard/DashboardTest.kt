/*
 * Robolectric tests that drive the dashboard and the screens that hand over to it, reading
 * outcomes from the next started intent, the latest shown dialog and values left in preferences.
 * No state is kept in fields: the session and AppPreferences are looked up again on each read, and
 * open builds a dashboard that has already run its opening work when it returns. signIn writes
 * authorization, line type and category in one edit, and the eligibility and link assertions that
 * follow depend on those values to stand for a guest, a prepaid line or a postpaid line.
 */
package com.norrifen.activity.features.dashboard

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.navigation.RouteActivity
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.data.DeepLink
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.login.view.NewQuickAccessActivity
import com.norrifen.activity.features.onboarding.view.OnBoardingActivity
import com.norrifen.activity.features.onboarding.view.SpecialOfferPushNotificationActivity
import event.RestartDashboardEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * Fetched from Koin on every access rather than stored, so each read gets whatever instance
     * the container holds at that moment.
     */
    private val session get() = get<SessionProvider>(SessionProvider::class.java)
    /**
     * Also a getter, so the AppPreferences instance is looked up when used rather than when the
     * test instance is built.
     */
    private val prefs get() = AppPreferences.getInstance()

    /**
     * setup() runs create, start, postCreate, resume and visible, so redirects, dialogs and
     * preference changes done on opening have all happened before any assertion. The default
     * intent passes false for both flags; tests needing a deep link or the login flag pass their
     * own intent.
     */
    private fun open(intent: Intent = DashboardActivity.createIntent(RuntimeEnvironment.getApplication(), false, false)) =
        Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()

    /**
     * Each call writes all three keys, so calling it again switches the user kind completely; null
     * arguments are passed on to putString as they are.
     */
    private fun signIn(authorization: String?, lineType: String?, category: String?) {
        PlatformPreferences.getInstance(RuntimeEnvironment.getApplication()).edit()
            .putString(SessionProvider.AUTHORIZATION, authorization).putString(SessionProvider.LINE_TYPE, lineType)
            .putString(SessionProvider.LINE_CATEGORY, category).apply()
    }

    @Test
    fun laterStartsAndOnboardingEndOnTheDashboard() {
        session.setLanguage(Language.EN)
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        // Tapping the background image is what ends onboarding here; the assertion reads the
        // intent the onboarding activity started in response.
        onboarding.findViewById<View>(R.id.imageViewBackground).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)

        // Built after onboarding has finished in the same test, so RouteActivity sees what
        // onboarding left behind and is expected to go straight to the dashboard.
        val route = Robolectric.buildActivity(RouteActivity::class.java).setup().get()
        assertEquals(DashboardActivity::class.java.name, shadowOf(route).nextStartedActivity.component!!.className)
    }

    @Test
    fun aStoredBrowserLinkOpensOnceAndIsCleared() {
        val app = RuntimeEnvironment.getApplication()
        // Registers an activity that handles VIEW intents for https, so the stored link resolves;
        // without it the dashboard takes the no-app path checked in the next test.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("browser", "Browser"))
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("browser", "Browser"),
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        // The flag and the URL together mark a pending browser navigation for the dashboard to act
        // on when it opens.
        prefs.putBooleanValue("browserNavigation", true)
        prefs.putStringValue("NAVIGATION_URL", "https://example.org/offers")
        val activity = open().get()
        assertEquals(Uri.parse("https://example.org/offers"), shadowOf(activity).nextStartedActivity.data)
        // The flag is read with a default of true, so false proves a false value was written
        // rather than the key merely being absent.
        assertFalse(prefs.getBooleanValue("browserNavigation", true))
        // A second dashboard starts nothing, which shows the stored link is acted on only once.
        assertNull(shadowOf(open().get()).nextStartedActivity)
    }

    @Test
    fun aBrowserLinkWithNoAppShowsTheInfoDialog() {
        prefs.putBooleanValue("browserNavigation", true)
        prefs.putStringValue("NAVIGATION_URL", "https://example.org/offers")
        val activity = open().get()
        // Nothing is registered for https in this test, so no intent is started and the info
        // dialog is shown instead.
        assertNull(shadowOf(activity).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.no_app_to_open_link_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The default "x" would come back if the key were gone, so an empty result shows the URL
        // was overwritten with an empty string rather than removed.
        assertEquals("", prefs.getStringValue("NAVIGATION_URL", "x"))
    }

    @Test
    fun theRestartEventAndTheRefreshPreferenceRestartWithTheShop() {
        val controller = open()
        // Posted on the default EventBus while the dashboard is resumed; the dashboard is expected
        // to finish and start a replacement that carries OpenShopScreen set to true.
        EventBus.getDefault().post(RestartDashboardEvent())
        assertTrue(controller.get().isFinishing)
        assertTrue(shadowOf(controller.get()).nextStartedActivity.getBooleanExtra("OpenShopScreen", false))
        // The first dashboard is torn down before the second opens, so only the second can react
        // to what follows.
        controller.pause().destroy()

        val second = open()
        // Set after the second dashboard has opened, so only the pause and resume cycle can pick
        // it up.
        prefs.putStringValue("isDashboardRefreshRequired", "YES")
        second.pause().resume()
        assertTrue(shadowOf(second.get()).nextStartedActivity.getBooleanExtra("OpenShopScreen", false))
        // The preference is reset to "NO" once handled, so a later resume would not restart again.
        assertEquals("NO", prefs.getStringValue("isDashboardRefreshRequired", ""))
    }

    @Test
    fun aLanguageChangeRecreatesTheDashboard() {
        session.setLanguage(Language.EN)
        val controller = open()
        val first = controller.get()
        // The language is changed while the dashboard is paused, so the difference is only seen on
        // resume.
        controller.pause()
        session.setLanguage(Language.AR)
        controller.resume()
        // The recreation is only visible once the main looper has run its pending work.
        ShadowLooper.idleMainLooper()
        // assertNotSame compares identity: the controller must now hold a different activity
        // instance.
        assertNotSame(first, controller.get())
    }

    @Test
    fun aCompromisedDeviceShowsTheSecurityAlertUntilDismissed() {
        // Build tags of "test-keys" are what this test uses to make the device count as
        // compromised.
        ShadowBuild.setTags("test-keys")
        open()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.security_alert_message),
            alert.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button is clicked and the looper idled so the dismissal's effects are in
        // place before the next open.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Reset forgets earlier dialogs, so a null latest dialog after the next open means no
        // alert was shown again.
        ShadowDialog.reset()
        open()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aLoginLinkOrTheLoginFlagLeadsAGuestToSignIn() {
        val app = RuntimeEnvironment.getApplication()
        // No session values have been written yet, so this is a guest; a ManageLine link is
        // expected to send them to NewQuickAccessActivity.
        val link = open(DashboardActivity.createIntent(app, false, false, Uri.parse("norrifen://app/ManageLine"))).get()
        assertEquals(NewQuickAccessActivity::class.java.name, shadowOf(link).nextStartedActivity.component!!.className)
        // The third argument is the login flag; with no link, the flag alone sends the guest to
        // sign in.
        val flag = open(DashboardActivity.createIntent(app, false, true)).get()
        assertEquals(NewQuickAccessActivity::class.java.name, shadowOf(flag).nextStartedActivity.component!!.className)
        // A signed-in postpaid line opens no sign-in for a link it may open.
        signIn("NORRIFEN", "POSTPAID", "GSM")
        assertNull(shadowOf(open(DashboardActivity.createIntent(app, false, false, Uri.parse("norrifen://app/ManageLine"))).get()).nextStartedActivity)
    }

    @Test
    fun deepLinkEligibilityForGuestPrepaidAndPostpaid() {
        // Guest: links without login pass, whatever their line type; login links do not, even ALL/ALL.
        assertTrue(DeepLink.PREPAID_BUNDLES.isEligible(session))
        assertFalse(DeepLink.VIEW_BILLS.isEligible(session))
        assertFalse(DeepLink.CARDS.isEligible(session))
        // A path that matches no entry gives UNKOWN rather than null.
        assertEquals(DeepLink.UNKOWN, DeepLink.findByLink("/nothing"))
        // From here the session is a signed-in prepaid GSM line.
        signIn("NORRIFEN", "PREPAID", "GSM")
        assertTrue(DeepLink.REQUEST_CREDIT.isEligible(session))
        assertFalse(DeepLink.VIEW_BILLS.isEligible(session))
        assertTrue(DeepLink.PAY_AS_YOU_GO_INTERNET.isEligible(session))
        // Moving to postpaid makes VIEW_BILLS eligible while PAY_AS_YOU_GO_INTERNET, allowed for
        // the prepaid line, is refused; the category here is FTTH rather than GSM.
        signIn("NORRIFEN", "POSTPAID", "FTTH")
        assertTrue(DeepLink.VIEW_BILLS.isEligible(session))
        assertFalse(DeepLink.CREDIT_LIMIT.isEligible(session))
        assertFalse(DeepLink.PAY_AS_YOU_GO_INTERNET.isEligible(session))
        assertFalse(DeepLink.LOCAL_MINUTES.isEligible(session))
        // Same postpaid GSM line as the link test, where ManageLine opened without sign-in, but
        // with authorization NON_NORRIFEN MANAGE_LINE is refused, so the authorization value
        // matters and not only its presence.
        signIn("NON_NORRIFEN", "POSTPAID", "GSM")
        assertFalse(DeepLink.MANAGE_LINE.isEligible(session))
    }

    @Test
    fun thePushOfferShowsAndBackDoesNotLeaveIt() {
        // Set up before the offer screen is built; the title and amount asserted below come from
        // it.
        TestServer.use()
        session.setLanguage(Language.EN)
        val activity = Robolectric.buildActivity(SpecialOfferPushNotificationActivity::class.java,
            SpecialOfferPushNotificationActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val title = activity.findViewById<TextView>(R.id.offerTitle)
        // The title fills in asynchronously, so the loop polls for up to ten seconds, sleeping 20
        // ms and draining the main looper each turn so posted UI updates land; a title still empty
        // at the deadline fails on the assertion.
        val deadline = System.currentTimeMillis() + 10_000
        while (title.text.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
        assertEquals("Double credit", title.text.toString())
        assertEquals("100 SAR", activity.findViewById<TextView>(R.id.offerAmount).text.toString())
        // Back is expected to leave the screen open; only the continue button moves on, to the
        // dashboard.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.continueButton).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
