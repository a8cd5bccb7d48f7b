package com.norrifen.activity.core.platform

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.databinding.ActivityBaseBinding
import org.koin.android.ext.android.inject

/** Hosts the fragment from createFragment() below an optional toolbar. */
abstract class BaseActivity : AppCompatActivity() {

    private val sessionProvider: SessionProvider by inject()
    private lateinit var binding: ActivityBaseBinding

    abstract fun createFragment(): Fragment?

    open fun init() {}

    /** Whether the screen is only for a signed-in user. */
    open fun requiresLogin(): Boolean = false

    open fun shouldShowToolbar(): Boolean = true

    open fun getTitleText(): String = ""

    fun getSessionManager(): SessionProvider = sessionProvider

    fun getBinding(): ActivityBaseBinding = binding

    /** The colour of the toolbar. */
    open fun getThemeColor(): Int = R.color.colorPrimary

    /** A back arrow in the toolbar that leaves the screen. */
    open fun showsBackButton(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(getEnterAnimation(), getExitAnimation())
        binding = ActivityBaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar = findViewById<TextView>(R.id.toolbar_title)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, getThemeColor()))
        if (showsBackButton()) {
            toolbar.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0)
            toolbar.setOnClickListener { onBackPressed() }
        }
        if (shouldShowToolbar()) setToolbarTitle(getTitleText()) else toolbar.hide()
        init()
        showInitialFragment(savedInstanceState, createFragment())
    }

    /** Shows the first fragment, unless the screen is being restored. */
    fun showInitialFragment(savedInstanceState: Bundle?, fragment: Fragment?) {
        if (savedInstanceState == null && fragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow()
        }
    }

    /** Animations of this screen coming in over its opener (enter, exit) and going back (pop enter, pop exit); 0 for none. */
    open fun getEnterAnimation(): Int = 0

    open fun getExitAnimation(): Int = 0

    open fun getPopEnterAnimation(): Int = 0

    open fun getPopExitAnimation(): Int = 0

    override fun finish() {
        super.finish()
        overridePendingTransition(getPopEnterAnimation(), getPopExitAnimation())
    }

    fun setToolbarTitle(title: String) {
        findViewById<TextView>(R.id.toolbar_title).text = title
    }

    /** Pads the view by the system bars drawn over it (edge to edge); the bottom bar only when asked. */
    fun applySystemBarInsets(view: View, includeBottom: Boolean) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, if (includeBottom) bars.bottom else 0)
            insets
        }
    }
}
