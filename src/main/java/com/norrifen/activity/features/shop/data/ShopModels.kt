/*
 * Models the shop response. ShopSections wraps the section list. Each ShopSection carries titles
 * in both languages, an order number for each user type and line kind, and its items. Each
 * ShopItem may carry a bundle's CategoryItem and a Product, which can be attached after
 * construction.
 */
package com.norrifen.activity.features.shop.data

import com.norrifen.activity.features.eshop.data.Product

/** The shop's sections as the server sends them, in response order. */
class ShopSections(private val version: String, private val sections: ArrayList<ShopSection>) {
    /**
     * Returns the backing list itself, so a removal made through it changes this object too.
     */
    fun getSections(): ArrayList<ShopSection> = sections
}

/** A shop section with its place in each user type's order. */
class ShopSection(
    private val sectionType: String = "",
    val titleEn: String = "",
    val titleAr: String = "",
    private val guestOrder: Int = 0,
    private val prepaidOrder: Int = 0,
    private val prepaidGsmOrder: Int = 0,
    private val prepaidFixedOrder: Int = 0,
    private val postpaidOrder: Int = 0,
    private val postpaidGsmOrder: Int = 0,
    private val postpaidFixedOrder: Int = 0,
    private val sectionItems: SectionItems = SectionItems()
) {
    fun getSectionType() = sectionType
    fun getSectionItems() = sectionItems
    /**
     * Every order number defaults to zero when it is not given.
     */
    fun getGuestOrder() = guestOrder
    fun getPrepaidOrder() = prepaidOrder
    fun getPrepaidGsmOrder() = prepaidGsmOrder
    fun getPrepaidFixedOrder() = prepaidFixedOrder
    fun getPostpaidOrder() = postpaidOrder
    fun getPostpaidGsmOrder() = postpaidGsmOrder
    fun getPostpaidFixedOrder() = postpaidFixedOrder
}

class SectionItems(private var items: ArrayList<ShopItem> = ArrayList()) {
    fun getItems(): ArrayList<ShopItem> = items
    /**
     * Replaces the whole list reference rather than changing the current list.
     */
    fun setItems(items: ArrayList<ShopItem>) { this.items = items }
}

/** An item of a section: a link, a service or a bundle (with its details), or a featured product. */
class ShopItem(
    private val itemId: String = "",
    private val title: String = "",
    private val imageUrl: String = "",
    private val actionType: String = "",
    private val actionEn: String = "",
    private val actionAr: String = "",
    private val tag: String = "",
    private val category: CategoryItem? = null,
    private var product: Product? = null
) {
    fun getItemId() = itemId
    fun getTitle() = title
    fun getImageUrl() = imageUrl
    fun getActionType() = actionType
    fun getActionEn() = actionEn
    fun getActionAr() = actionAr
    fun getTag() = tag
    fun getCategory() = category
    fun getProduct() = product
    /**
     * The product is a var, so it can be filled in after the item has been created.
     */
    fun setProduct(product: Product) { this.product = product }
    fun getEntry() = ShopItemEntry(title, category)
}

/**
 * Equality compares the title and category, but CategoryItem does not override equals, so two
 * entries match only if they share the same CategoryItem instance or both have null.
 */
data class ShopItemEntry(val title: String, val category: CategoryItem?)

/** A bundle's details: price, benefits and validity. */
class CategoryItem(
    val title: String = "",
    val price: String = "",
    val expirationStr: String = "",
    val benefitItems: List<BenefitItem> = emptyList()
)

class BenefitItem(val title: String = "", val description: String = "", val icon: String = "")
