package com.norrifen.activity.features.shop.data

/** Gives a bundle's tab index in the add-ons pager, whose first tab exists only with add-ons. */
class AddonHelper(private val addonsEnabled: Boolean) {
    fun getTabPosition(enabled: Boolean, position: AddonPosition): Int =
        if (enabled && addonsEnabled) position.withAddons else position.withoutAddons
}
