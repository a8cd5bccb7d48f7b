package com.norrifen.activity.features.common

/** What the shop's header shows from the e-shop: the cart's item count, as last loaded. */
class ShopAdapterProvider {

    class HeaderData(val cartCount: Int)

    @Volatile var cartCount: Int = 0

    fun getHeaderData() = HeaderData(cartCount)
}
