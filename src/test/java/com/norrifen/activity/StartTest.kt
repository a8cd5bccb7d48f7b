/*
 * Starts the app from RouteActivity and follows each redirect until a screen stays open. It then
 * prints that screen's visible texts and draws it to target/start.png. Finally it asserts that the
 * screen is onboarding and offers "English". NATIVE graphics mode is what lets draw produce real
 * pixels.
 */
package com.norrifen.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrifen.activity.core.navigation.RouteActivity
import com.norrifen.activity.features.onboarding.view.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The start command: opens the launcher, follows it to the screen it shows, prints that screen's texts and draws it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun start() {
        TestServer.use()
        // The launcher typically finishes after starting the next screen, so the loop begins from
        // it.
        var activity: Activity = Robolectric.buildActivity(RouteActivity::class.java).setup().get()
        // Follows redirects while the current screen is finishing. It stops when a finishing
        // screen started nothing.
        while (activity.isFinishing) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            // The started component's class name is loaded and cast to an Activity class, then
            // built with the same intent.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // A hidden or gone view is skipped together with everything under it.
            if (view.visibility != View.VISIBLE) return
            // Blank texts are left out, so the list holds only what a user can read.
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        val root = activity.window.decorView
        collect(root)
        println("Screen: ${activity.javaClass.simpleName}")
        texts.forEach { println("  $it") }
        // The qualifiers give a 360 by 640 dp screen at xhdpi, that is 2x density, so the drawing
        // is about 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory is relative to the test's working directory and is created if
        // missing.
        File("target").mkdirs()
        // The quality value has no effect on PNG, which is lossless.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Drawn to target/start.png")
        // The redirect chain must end on onboarding for a fresh install.
        assertEquals(OnBoardingActivity::class.java, activity.javaClass)
        assertTrue(texts.contains("English"))
    }
}
