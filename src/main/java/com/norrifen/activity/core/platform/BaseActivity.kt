package com.norrifen.activity.core.platform

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (shouldShowToolbar()) setToolbarTitle(getTitleText()) else findViewById<TextView>(R.id.toolbar_title).hide()
        init()
        if (savedInstanceState == null) {
            createFragment()?.let {
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, it).commitNow()
            }
        }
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
