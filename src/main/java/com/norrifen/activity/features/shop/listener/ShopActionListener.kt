/*
 * Callback contract that the shop adapters use to pass user taps back to the screen. It covers
 * section headers, items, long presses, offers, the balance card and bundle chips.
 */
package com.norrifen.activity.features.shop.listener

import com.norrifen.activity.features.shop.data.BundleType
import com.norrifen.activity.features.shop.data.ShopItem
import com.norrifen.activity.features.shop.data.ShopSection
import com.norrifen.activity.features.shop.data.ShopSectionType

interface ShopActionListener {
    fun onSectionHeaderClick(shopSection: ShopSectionType, section: ShopSection)
    fun onSectionItemClick(shopSection: ShopSectionType, item: ShopItem)
    fun onItemClick(item: ShopItem)
    fun onItemLongClick(item: ShopItem)
    fun onOfferClick(item: ShopItem)
    fun onBalanceClick()
    fun onPrepaidClick()
    fun onPostpaidClick()
    /**
     * NewShopAdapter sends taps on voice-internet chips here and sends taps on international chips
     * to onInternationalBundleClick.
     */
    fun onPrepaidBundleClick(bundleType: BundleType)
    fun onInternationalBundleClick(bundleType: BundleType)
}
