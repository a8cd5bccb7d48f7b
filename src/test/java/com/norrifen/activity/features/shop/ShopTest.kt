/*
 * Robolectric tests drive the shop screen, the active-subscription screen and the dashboard
 * against the local TestServer, checking visible texts, started intents and the server's stored
 * data. Each test calls TestServer.use(), writes a session with signIn (or a guest one with a null
 * number), builds an activity, then polls with waitUntil while idling the main looper until the
 * asynchronous loads have rendered. The texts and find helpers only walk visible views, so a
 * hidden section or header counts as absent. Some tests edit TestServer.server.data in place
 * before launching and put the original values back afterwards.
 */
package com.norrifen.activity.features.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.services.activesubscription.view.ActiveSubscriptionActivity
import com.norrifen.activity.features.shop.view.NewShopActivity
import com.norrifen.activity.features.shop.view.NewShopFragment
import com.google.gson.JsonArray
import com.norrifen.activity.features.login.data.LoginRepository
import com.norrifen.activity.features.login.field
import com.norrifen.activity.features.login.view.NewLoginActivity
import org.koin.java.KoinJavaComponent.get
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Native graphics mode lets draw render real pixels, and the tall 360x1400dp xhdpi screen lays out
 * more of the long shop page at once, so find can reach rows further down.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
class ShopTest {

    /**
     * Clears every stored preference first, so nothing from an earlier test leaks in; with a null
     * msisdn only the cart key is written, which leaves a signed-out session.
     */
    private fun signIn(msisdn: String?, customerId: String? = null, type: String = "PREPAID", category: String = "GSM") {
        val prefs = PlatformPreferences.getInstance(RuntimeEnvironment.getApplication()).edit().clear()
        if (msisdn != null) prefs.putString(SessionProvider.AUTHORIZATION, "NORRIFEN").putString(SessionProvider.MSISDN, msisdn)
            .putString(SessionProvider.USER_ID, customerId).putString(SessionProvider.USER_NAME, "Sara")
            .putString(SessionProvider.LINE_TYPE, type).putString(SessionProvider.LINE_CATEGORY, category)
        // commit writes synchronously, so the activity built right after signIn already reads this
        // session.
        prefs.putString("CART_KEY", "cart-1").commit()
    }

    /**
     * Polls for up to 8 seconds: each round runs the queued main-looper tasks, then sleeps 20 ms
     * so background network threads can post their results.
     */
    private fun waitUntil(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 8000
        while (!check() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // Evaluates the check once more after the loop, so a timeout fails the test instead of
        // returning quietly.
        assertTrue(check())
    }

    /**
     * Depth-first in child order, so an index into the result follows layout order; a GONE or
     * INVISIBLE view hides its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first view in depth-first order whose whole text equals the given string;
     * partial matches don't count.
     */
    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text && view.visibility == View.VISIBLE -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Searching the decor view also reaches views outside the content area.
     */
    private fun root(activity: Activity) = activity.window.decorView

    /**
     * Orders the four titles by where each first appears on screen; a missing title gets 99 and
     * sorts last. For example, "Offers" at index 3 and "Digital services" at index 10 give Offers
     * first.
     */
    private fun sectionTitles(activity: Activity) =
        listOf("Offers", "Voice and internet bundles", "Phones and accessories", "Digital services").sortedBy {
            texts(root(activity)).indexOf(it).let { i -> if (i < 0) 99 else i }
        }

    /**
     * setup runs create, start and resume; the wait covers both the last section title and a
     * featured product, which load separately.
     */
    private fun openShop(): Activity {
        val activity = Robolectric.buildActivity(NewShopActivity::class.java).setup().get()
        waitUntil { find(root(activity), "Digital services") != null && find(root(activity), "Wireless earbuds") != null }
        return activity
    }

    /**
     * Signed in as a prepaid GSM line with a customer id, so the balance header and the prepaid
     * section order apply.
     */
    @Test
    fun shopShowsSectionsHeaderBannersAndFeaturedProductsAndOpensItems() {
        TestServer.use()
        signIn("0501234567", "C100")
        val activity = openShop()
        // The balance string comes from its own request and may appear after the sections.
        waitUntil { find(root(activity), "37.50 SAR") != null }
        val shown = texts(root(activity))
        assertTrue(shown.containsAll(listOf("Hello, Sara", "2", "Your current balance", "Phone X 128 GB")))
        // A balance arriving after the sections keeps the header.
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<NewShopFragment>().single().updateBalance("37.50")
        waitUntil { find(root(activity), "Hello, Sara") != null }
        // shown was captured before updateBalance, so this checks the first complete render.
        assertFalse(shown.contains("Phone case"))
        // Prepaid GSM order.
        assertEquals(listOf("Offers", "Voice and internet bundles", "Digital services", "Phones and accessories"), sectionTitles(activity))
        // Saves a PNG of the laid-out screen under target for viewing.
        draw(activity, "target/shop.png")

        // The banners turn on their own.
        val pager = generateSequence(find(root(activity), "Offers")!!.parent as View) { it.parent as? View }.first()
            .let { section -> (section as ViewGroup).findViewById<ViewGroup>(R.id.bannerPager).getChildAt(0) as ViewPager2 }
        // Remembers the page showing now, so the wait below passes only once the pager has moved
        // by itself.
        val page = pager.currentItem
        waitUntil { pager.currentItem != page }

        // A link banner opens its URL.
        val banner = if (pager.currentItem == 0) "Double data weekend" else "New phones in store"
        // Clicks the banner on the current page: page 0 holds "Double data weekend", any other
        // holds "New phones in store".
        find(root(activity), banner)!!.performClick()
        // The expected URL is picked from the page again at assertion time; it must match the
        // banner that was clicked.
        assertEquals(if (pager.currentItem == 0) "https://shop.norrifen.example/offers/double-data" else "https://shop.norrifen.example/phones",
            shadowOf(activity).nextStartedActivity.dataString)

        // A bundle opens its details sheet; buying follows the bundle's link.
        find(root(activity), "Internet 10 GB")!!.performClick()
        // Runs the pending fragment transaction so the details sheet exists before the lookup.
        ShadowLooper.idleMainLooper()
        // single() fails if no sheet opened or if more than one dialog fragment is present.
        val sheet = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val sheetView = sheet.requireView()
        assertTrue(texts(sheetView).containsAll(listOf("50 SAR", "10 GB local data", "30 days")))
        sheetView.findViewById<View>(R.id.buyButton).performClick()
        val buy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, buy.action)
        // The buy button sends an ACTION_VIEW intent for the bundle's own link rather than opening
        // an in-app screen.
        assertEquals("https://shop.norrifen.example/bundles/v1", buy.dataString)
    }

    @Test
    fun sectionOrderAndHeaderFollowTheUserType() {
        TestServer.use()
        // A guest gets the guest order, no balance header and the welcome line instead.
        signIn(null)
        var activity = openShop()
        assertEquals(listOf("Offers", "Phones and accessories", "Voice and internet bundles", "Digital services"), sectionTitles(activity))
        assertTrue(find(root(activity), "Your current balance") == null)
        assertTrue(find(root(activity), "Welcome to the shop") != null)

        // Re-signing clears the guest state; the postpaid balance of 120.00 SAR is awaited before
        // checking the postpaid order.
        signIn("0559876543", "C200", type = "POSTPAID")
        activity = openShop()
        waitUntil { find(root(activity), "120.00 SAR") != null }
        assertEquals(listOf("Offers", "Digital services", "Phones and accessories", "Voice and internet bundles"), sectionTitles(activity))
    }

    /**
     * Counts live threads named with the "Timer-" prefix that java.util.Timer gives its threads by
     * default; other timers also count, so callers compare against a baseline taken first.
     */
    private fun bannerTimers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it.isAlive }

    @Test
    fun aFeaturedProductWithNoImageIsListedAndTheBannersStopWithTheScreen() {
        TestServer.use()
        signIn(null)
        // Takes the second product of the shared eshop data and swaps its images for an empty
        // array to exercise the no-image path.
        val earbuds = TestServer.server.data.getAsJsonObject("eshop").getAsJsonArray("products")[1].asJsonObject
        val images = earbuds.remove("images")
        earbuds.add("images", JsonArray())
        val before = bannerTimers()
        val controller = Robolectric.buildActivity(NewShopActivity::class.java).setup()
        try {
            waitUntil { find(root(controller.get()), "Wireless earbuds") != null }
        } finally {
            // Restored in finally so later tests see the original product even if the wait fails.
            earbuds.add("images", images)
        }
        // The shown screen started at least one timer above the baseline.
        assertTrue(bannerTimers() > before)
        // Drives the activity through pause, stop and destroy; the wait then requires every timer
        // it started to end.
        controller.pause().stop().destroy()
        waitUntil { bannerTimers() == before }
    }

    @Test
    fun aRegisteredAccountWithoutALineSeesTheShopAsOneWithNoLine() {
        TestServer.use()
        signIn(null)
        // A number suffix from nanoTime (below 1,000,000) keeps the name from clashing with
        // registrations from earlier runs on the shared server.
        val name = "nora" + System.nanoTime() % 1000000
        get<LoginRepository>(LoginRepository::class.java).register(name, "", "Nora2024pass")
        val login = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        login.field(R.id.cifUserName).text = name
        login.field(R.id.cifPassword).text = "Nora2024pass"
        login.findViewById<View>(R.id.btnLogin).performClick()
        val session = get<SessionProvider>(SessionProvider::class.java)
        // Waits until login has finished, then checks it produced an account with no line.
        waitUntil { session.authorization != SessionProvider.Authorization.NON_LOGGED_IN }
        assertEquals(SessionProvider.Authorization.NON_NORRIFEN, session.authorization)
        val activity = openShop()
        // An account without a line gets the same section order and missing balance header as a
        // guest.
        assertEquals(listOf("Offers", "Phones and accessories", "Voice and internet bundles", "Digital services"), sectionTitles(activity))
        assertTrue(find(root(activity), "Your current balance") == null)
    }

    /**
     * Waits until the two-action bottom sheet is added under its tag, then clicks the given button
     * in it.
     */
    private fun sheetClick(activity: FragmentActivity, button: Int) {
        waitUntil { activity.supportFragmentManager.findFragmentByTag("BottomSheetTwoAction") != null }
        (activity.supportFragmentManager.findFragmentByTag("BottomSheetTwoAction") as DialogFragment).requireView()
            .findViewById<View>(button).performClick()
    }

    /**
     * Steps two parents up from the name's TextView to reach its row, so it relies on that nesting
     * depth.
     */
    private fun unsubscribeRow(activity: Activity, name: String) =
        (find(root(activity), name)!!.parent.parent as View).findViewById<View>(R.id.btnUnsubscribe).performClick()

    /**
     * Reads the message view of the newest dialog; it throws if no dialog was shown.
     */
    private fun lastDialogMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun activeServicesListAndUnsubscribeAfterYes() {
        // The server handle is kept to inspect the subscription data after unsubscribing.
        val server = TestServer.use()
        signIn("0501234567", "C100")
        val activity = Robolectric.buildActivity(ActiveSubscriptionActivity::class.java).setup().get()
        waitUntil { find(root(activity), "Missed call alerts") != null && find(root(activity), "Caller tunes") != null }
        draw(activity, "target/active_services.png")

        // "No" keeps it.
        unsubscribeRow(activity, "Caller tunes")
        // The secondary button declines; the row must still be there, since it is opened again
        // below.
        sheetClick(activity, R.id.secondaryButton)
        unsubscribeRow(activity, "Caller tunes")
        sheetClick(activity, R.id.primaryButton)
        waitUntil { find(root(activity), "Caller tunes") == null }
        assertTrue(find(root(activity), "Missed call alerts") != null)
        assertEquals("You have been unsubscribed", lastDialogMessage())
        // Only one entry remains for this line on the server, so the unsubscribe reached the
        // backend and was not only removed from the list.
        assertEquals(1, server.data["lineAccounts"].asJsonObject["0501234567"].asJsonObject["submans"].asJsonArray.size())

        find(root(activity), "Go home")!!.performClick()
        // "Go home" opens the dashboard activity.
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun contentSubscriptionsListAndUnsubscribe() {
        val line = TestServer.use().data["lineAccounts"].asJsonObject["0501234567"].asJsonObject
        signIn("0501234567", "C100")
        // The list left empty shows again when a later fetch has items.
        val contents = line.remove("contents")
        // Empty contents make the first fetch show the empty-state text.
        line.add("contents", JsonArray())
        val controller = Robolectric.buildActivity(ActiveSubscriptionActivity::class.java,
            ActiveSubscriptionActivity.createIntent(RuntimeEnvironment.getApplication(), contentTab = true)).setup()
        val activity = controller.get()
        waitUntil { find(root(activity), "You have no content subscriptions") != null }
        line.add("contents", contents)
        // Pausing and resuming must fetch again, which now returns the restored items.
        controller.pause().resume()
        waitUntil { find(root(activity), "News daily") != null && find(root(activity), "Football alerts") != null }
        // The empty-state text is hidden once items arrive.
        assertTrue(find(root(activity), "You have no content subscriptions") == null)
        unsubscribeRow(activity, "News daily")
        sheetClick(activity, R.id.primaryButton)
        waitUntil { find(root(activity), "News daily") == null }
        assertEquals("You have been unsubscribed", lastDialogMessage())
    }

    @Test
    fun theDashboardShowsTheShopAndItsLinkOpensTheSubscriptions() {
        TestServer.use()
        signIn("0501234567", "C100")
        val context = RuntimeEnvironment.getApplication()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, DashboardActivity.createIntent(context, true, false)).setup().get()
        waitUntil { find(root(dashboard), "Digital services") != null }

        // A deep link for ActiveSubscription passed to the dashboard makes it start that screen.
        val link = DashboardActivity.createIntent(context, false, false, Uri.parse("norrifen://app/ActiveSubscription"))
        val linked = Robolectric.buildActivity(DashboardActivity::class.java, link).setup().get()
        assertEquals(ActiveSubscriptionActivity::class.java.name, shadowOf(linked).nextStartedActivity.component!!.className)
    }

    @Test
    fun anotherCustomersLineShowsTheServerError() {
        TestServer.use()
        // Customer C999 does not own this line, so the server answers with an error shown in a
        // dialog.
        signIn("0501234567", "C999")
        Robolectric.buildActivity(ActiveSubscriptionActivity::class.java).setup()
        // Safe calls keep polling while no dialog or message exists yet.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "This line is not on your account." }
    }

    /**
     * The bitmap takes the decor view's laid-out size, 720x2800 px for the 360x1400dp xhdpi
     * configuration.
     */
    private fun draw(activity: Activity, file: String) {
        val root = root(activity)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // FileOutputStream throws when the target folder does not exist, so the tests need it
        // present in the working directory.
        FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
