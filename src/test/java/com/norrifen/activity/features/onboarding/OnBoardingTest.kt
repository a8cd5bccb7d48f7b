/*
 * Checks the onboarding screen's language step, its notification step and its pager pages, using
 * the session provider from Koin to set and read stored settings. Each check builds a fresh
 * OnBoardingActivity, so the panel shown reflects what is stored at creation. Choosing Arabic
 * stores it, restarts from RouteActivity and makes later screens lay out right to left, and the
 * notification panel's choices switch notifications on or off and end the first start.
 * PagerFragment is hosted in a bare FragmentActivity to check that its texts follow the session
 * language.
 */
package com.norrifen.activity.features.onboarding

import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.navigation.RouteActivity
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.onboarding.view.OnBoardingActivity
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity
import com.norrifen.activity.features.onboarding.view.PagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {

    /**
     * A getter, so the Koin lookup runs on each access within the current test.
     */
    private val session get() = get<SessionProvider>(SessionProvider::class.java)

    private fun open() = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()

    @Test
    fun choosingALanguageStoresItAndRestartsFromTheRoot() {
        val activity = open()
        // With no language stored yet, the language panel is expected to show.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llLanguage).visibility)
        activity.findViewById<TextView>(R.id.toggleArabic).performClick()
        assertEquals(Language.AR, session.getLanguage())
        // Screens are laid out right to left from then on.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, DashboardActivity.createIntent(activity, false, false)).setup().get()
        assertEquals(View.LAYOUT_DIRECTION_RTL, dashboard.window.decorView.layoutDirection)
        assertEquals(RouteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // The root now shows the notification panel, as the language is chosen.
        assertTrue(session.isFirstStart())
        assertEquals(View.VISIBLE, open().findViewById<View>(R.id.llNotification).visibility)
    }

    @Test
    fun theNotificationChoicesStoreTheSetting() {
        session.setLanguage(Language.EN)
        // Tapping the background image counts as accepting notifications and ends the first start.
        open().findViewById<View>(R.id.imageViewBackground).performClick()
        assertTrue(session.isNotificationsEnabled())
        assertFalse(session.isFirstStart())

        val activity = open()
        // A second opening after the first start still shows the skip choice, which turns
        // notifications off.
        activity.findViewById<View>(R.id.textViewSkip).performClick()
        assertFalse(session.isNotificationsEnabled())
    }

    @Test
    fun aPageShowsItsTextsInTheSessionLanguage() {
        session.setLanguage(Language.AR)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // "pos" is zero-based while the string names count from one, so pos 1 shows the pager_2
        // texts and pos 3 shows the pager_4 texts.
        val fragment = PagerFragment().apply { arguments = Bundle().apply { putInt("pos", 1) } }
        // commitNow creates the fragment's view at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(activity.getString(R.string.on_boarding_pager_2_title_arabic), fragment.requireView().findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals(activity.getString(R.string.on_boarding_pager_2_message_arabic), fragment.requireView().findViewById<TextView>(R.id.descriptionTv).text.toString())

        // The language is switched before the second fragment is created, and only that new
        // fragment is expected to show English.
        session.setLanguage(Language.EN)
        val english = PagerFragment().apply { arguments = Bundle().apply { putInt("pos", 3) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, english).commitNow()
        assertEquals(activity.getString(R.string.on_boarding_pager_4_title_english), english.requireView().findViewById<TextView>(R.id.titleTv).text.toString())
    }
}
