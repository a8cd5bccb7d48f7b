package com.norrifen.activity.core.platform

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.hide

/** Hosts the fragment from createFragment() below an optional toolbar. */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun createFragment(): Fragment?

    open fun init() {}

    /** Whether the screen is only for a signed-in user. */
    open fun requiresLogin(): Boolean = false

    open fun shouldShowToolbar(): Boolean = true

    open fun getTitleText(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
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
}
