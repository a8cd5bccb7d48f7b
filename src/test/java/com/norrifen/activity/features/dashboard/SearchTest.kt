/*
 * Robolectric tests for the search screen that read results straight from the SearchAdapter's item
 * titles. Each test calls start first: it builds SearchActivity and waits until the default list,
 * the catalogue response and the content list have all arrived, so typed queries run against
 * complete data. waitUntil is the shared polling loop, type re-enters a query on each poll until
 * the rows match, and click lays the list out at a fixed size so row views exist before they are
 * clicked.
 */
package com.norrifen.activity.features.dashboard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.TestServer
import com.norrifen.activity.features.dashboard.view.dashboard.view.SearchActivity
import com.norrifen.activity.features.dashboard.view.dashboard.view.SearchAdapter
import com.norrifen.activity.features.dashboard.view.dashboard.view.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchTest {

    private lateinit var activity: SearchActivity
    /**
     * Looked up on each read, so it follows activity when the test replaces it with a new screen.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.rcvSearch)
    /**
     * An adapter that is missing or not a SearchAdapter reads as no rows instead of throwing.
     */
    private val rows get() = (list.adapter as? SearchAdapter)?.items?.map { it.title }.orEmpty()

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Polls for up to five seconds, sleeping 20 ms and draining the main looper each turn so
        // posted work runs; the final assert checks the condition once more and prints the current
        // rows when it fails.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("$what; rows: $rows", condition())
    }

    private fun type(text: String, expected: Set<String>) =
        waitUntil("'$text' finds $expected") {
            // setText runs inside the condition, so the query is entered again on every poll until
            // the results arrive.
            activity.findViewById<EditText>(R.id.txteSearch).setText(text)
            // Comparing sets ignores row order, but the match is exact: an extra or missing row
            // keeps the wait going and finally fails.
            rows.toSet() == expected
        }

    private fun click(title: String, button: Boolean = false) {
        // Without a measure and layout at 1080 by 1920 the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // A title not among the rows gives index -1, no holder is found and the !! fails here.
        val row = list.findViewHolderForAdapterPosition(rows.indexOf(title))!!.itemView
        (if (button) row.findViewById(R.id.searchItemButton) else row).performClick()
    }

    private fun start() {
        TestServer.use()
        activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Takes the catalogue view model from the first SearchFragment; first() throws if the
        // activity holds none.
        val catalog = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().first().catalogViewModel
        // Show all searches what has arrived, so the catalogue and the content pages are awaited too.
        waitUntil("the default list shows") {
            rows.firstOrNull() == "Support" && catalog.catalogResponse.value != null && catalog.contentList.value != null
        }
    }

    @Test
    fun typingFindsCatalogueAndSupportEntriesAndAResultOpensItsTarget() {
        start()
        type("roaming", setOf("Roaming", "Travel offers"))
        type("contact", setOf("Contact us"))
        type("subscriptions", setOf("My subscriptions"))
        click("My subscriptions")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("norrifen://app/ActiveSubscription", opened.dataString)

        // Cancel on results clears them; the opened feature is among the recent searches, kept in the database.
        activity.findViewById<View>(R.id.tv_cancel_search).performClick()
        // An exact list: after cancel, the one opened feature is expected between the header rows
        // and the show-all row.
        waitUntil("recent searches show") { rows == listOf("Support", "Recent searches", "My subscriptions", "Show all") }
        assertEquals("", activity.findViewById<EditText>(R.id.txteSearch).text.toString())
        // A new screen is built to check the recent searches outlive the first one; assigning it
        // to activity makes list and rows read from it.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        activity = again
        waitUntil("recent searches are kept") { rows.contains("My subscriptions") }

        // Draws the decor view into a bitmap and saves it as a PNG under target; nothing is
        // asserted about the image.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File("target/search.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun showAllViewLessAndCancel() {
        start()
        click("Show all")
        // Show all is expected to replace the list with seven rows headed by All features.
        waitUntil("show all lists every feature") { rows.size == 7 && rows[0] == "All features" }
        // The button on the All features row is the view-less control that brings back the default
        // list.
        click("All features", button = true)
        waitUntil("view less goes back") { rows.firstOrNull() == "Support" }
        activity.findViewById<View>(R.id.tv_cancel_search).performClick()
        assertTrue(activity.isFinishing)
    }
}
