/*
 * Hosts SearchFragment with no toolbar. createFragment copies the "bmp" byte array from the
 * launching intent into the fragment's arguments under the same key. The four animation getters
 * pair fade_in and fade_out with stay for the entry and pop transitions.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import android.graphics.Bitmap
import android.os.Bundle
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.BaseFragment
import org.greenrobot.eventbus.EventBus

class SearchActivity : BaseActivity() {

    override fun shouldShowToolbar(): Boolean {
        return false
    }

    override fun createFragment(): BaseFragment {
        val searchFragment = SearchFragment()
        val bundle = Bundle().apply {
            // If the intent carries no "bmp" extra, a null array is stored, and the fragment finds
            // no image bytes.
            putByteArray("bmp", intent.getByteArrayExtra("bmp"))
        }
        searchFragment.arguments = bundle
        return searchFragment
    }

    override fun init() {

    }

    override fun getEnterAnimation(): Int {
        return R.anim.fade_in
    }

    override fun getExitAnimation(): Int {
        return R.anim.stay
    }

    override fun getPopEnterAnimation(): Int {
        return R.anim.stay
    }

    override fun getPopExitAnimation(): Int {
        return R.anim.fade_out

    }


    companion object {
        /**
         * Readable from anywhere, but only this class can assign it.
         */
        var bitmap: Bitmap? = null
            private set
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls super first, then removes this activity from the default EventBus.
        EventBus.getDefault().unregister(this)
    }

}
