/*
 * Fills BaseActivity's hooks with NewShopFragment as the fragment, no setup, an empty title and a
 * hidden toolbar.
 */
package com.norrifen.activity.features.shop.view

import com.norrifen.activity.core.platform.BaseActivity

class NewShopActivity: BaseActivity() {

    override fun createFragment() = NewShopFragment()
    override fun init() {}
    override fun getTitleText() = ""
    override fun shouldShowToolbar(): Boolean = false

}
