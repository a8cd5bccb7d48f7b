package com.norrifen.activity.core.platform

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import com.norrifen.activity.features.support.view.SupportToolBar

/** A toolbar action: its icon and who hears the press. */
class ToolbarItem(val iconRes: Int, val listener: SupportToolBar.ToolbarListener)

/**
 * Shows getContentLayoutId() (a SupportToolBar over a fragment container) with the fragment from
 * createFragment(); a toolbar layout other than the content's is added above it.
 */
abstract class ToolbarActivity : AppCompatActivity() {

    /** The first fragment; a screen that adds its own with addFragment gives none. */
    open fun createFragment(): Fragment? = null

    open fun getToolbarTitle(): String = ""

    open fun getContentLayoutId(): Int = R.layout.activity_toolbar

    open fun getToolbarLayoutId(): Int = getContentLayoutId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentLayoutId())
        if (getToolbarLayoutId() != getContentLayoutId()) {
            (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).addView(layoutInflater.inflate(getToolbarLayoutId(), null), 0)
        }
        findViewById<SupportToolBar>(R.id.supportToolBar).apply {
            setTitle(getToolbarTitle())
            setBackListener { onBackPressed() }
        }
        createFragment()?.let { addFragment(savedInstanceState, it) }
    }

    fun addFragment(savedInstanceState: Bundle?, fragment: Fragment) {
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.toolbarFragmentContainer, fragment).commitNow()
        }
    }

    fun setToolbarTitle(title: String) = findViewById<SupportToolBar>(R.id.supportToolBar).setTitle(title)

    fun setToolbarAction(item: ToolbarItem) {
        findViewById<SupportToolBar>(R.id.supportToolBar).setRightAction(item.iconRes, item.listener)
    }
}
