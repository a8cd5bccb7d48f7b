/*
 * Lays out the whole shop in one RecyclerView. Position 0 is a header with a greeting, the cart
 * count and a balance or bill card chosen by user state, and each later position n binds
 * shopSections[n - 1]. Section rows are rebuilt on every bind. A banners section fills an
 * auto-scrolling pager. Other sections get one view per item plus bundle-type chips:
 * voice-internet gets them only when add-ons are shown, and international always does. Taps go to
 * the ShopActionListener, except that a tap on a bundle item first opens a details sheet.
 * updateHeader and updateCount redraw only position 0.
 */
package com.norrifen.activity.features.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.customviews.AutoScrollViewPager
import com.norrifen.activity.core.customviews.BottomSheetRechargeBundleDetails
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.features.common.ShopAdapterProvider
import com.norrifen.activity.features.shop.data.BundleType
import com.norrifen.activity.features.shop.data.CategoryItem
import com.norrifen.activity.features.shop.data.ShopItem
import com.norrifen.activity.features.shop.data.ShopSection
import com.norrifen.activity.features.shop.data.ShopSectionType
import com.norrifen.activity.features.shop.data.ShopUserState
import com.norrifen.activity.features.shop.listener.ShopActionListener

/** The shop: a header (name, cart count, balance or bill), then one row per section in the given order. */
class NewShopAdapter(
    private val shopSections: ArrayList<ShopSection>,
    private val isArabic: Boolean,
    private val shopActionListener: ShopActionListener,
    private val userState: ShopUserState,
    private val balanceValue: String,
    private val showAddons: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The header starts from HeaderData(0), the same form updateCount builds from a count.
     */
    private var headerData = ShopAdapterProvider.HeaderData(0)
    /**
     * A blank name makes the header show the welcome text instead of the personal greeting.
     */
    private var userName = ""

    fun updateHeader(headerData: ShopAdapterProvider.HeaderData, userName: String) {
        this.headerData = headerData
        this.userName = userName
        // Rebinds only the header row and leaves the section rows alone.
        notifyItemChanged(0)
    }

    fun updateCount(count: Int) {
        // Replaces headerData with one built from the count alone, but keeps the user name.
        headerData = ShopAdapterProvider.HeaderData(count)
        notifyItemChanged(0)
    }

    fun removeSection(section: ShopSection) {
        // ShopSection does not override equals, so only the same instance is removed. A full
        // refresh follows because every later row shifts up by one.
        if (shopSections.remove(section)) notifyDataSetChanged()
    }

    /**
     * The extra row is the header, so an empty section list still shows the header.
     */
    override fun getItemCount() = shopSections.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) HEADER else SECTION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == HEADER) R.layout.item_shop_header else R.layout.item_shop_section
        // The holder caches no views, so each bind looks up its views with findViewById.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Subtracting one skips the header; for example, position 3 binds shopSections[2].
        if (position == 0) bindHeader(holder.itemView) else bindSection(holder.itemView, shopSections[position - 1])
    }

    private fun bindHeader(view: View) {
        val context = view.context
        view.findViewById<TextView>(R.id.txtUserName).text =
            if (userName.isBlank()) context.getString(R.string.shop_welcome) else context.getString(R.string.shop_hello, userName)
        view.findViewById<TextView>(R.id.txtCartCount).text = headerData.cartCount.toString()
        val card = view.findViewById<View>(R.id.balanceCard)
        val amount = card.findViewById<TextView>(ViewIds.txtLabelPrimary)
        when (userState) {
            // The card is hidden for guests and for users without a line. A postpaid user without
            // bills sees a fixed text instead of an amount.
            ShopUserState.NON_LOGGED_IN, ShopUserState.LOGGED_IN_NO_LINE -> card.hide()
            ShopUserState.LOGGED_IN_POSTPAID_NO_BILLS -> { card.show(); amount.text = context.getString(R.string.shop_no_bills) }
            else -> { card.show(); amount.text = context.getString(R.string.price_format, balanceValue) }
        }
        card.setOnClickListener { shopActionListener.onBalanceClick() }
    }

    private fun bindSection(view: View, section: ShopSection) {
        // An unknown section code gives null. Such a row still shows its title and items, but a
        // header tap does nothing and no chips appear.
        val type = ShopSectionType.fromValue(section.getSectionType())
        val title = view.findViewById<TextView>(R.id.txtSectionTitle)
        title.text = if (isArabic) section.titleAr else section.titleEn
        title.setOnClickListener { type?.let { shopActionListener.onSectionHeaderClick(it, section) } }
        val banners = view.findViewById<AutoScrollViewPager>(R.id.bannerPager)
        val items = view.findViewById<LinearLayout>(R.id.itemsContainer)
        // Rows are recycled between sections, so old item views must be cleared or they would pile
        // up.
        items.removeAllViews()
        if (type == ShopSectionType.BANNERS) {
            banners.show()
            banners.setAdapter(ShopBannerAdapter(section.getSectionItems().getItems(), shopActionListener))
            // The early return means a banner section gets no item views and no chips.
            return
        }
        // Hides the pager in case this recycled row showed banners before.
        banners.hide()
        section.getSectionItems().getItems().forEach { item -> items.addView(itemView(items, type, item)) }
        val bundles = when {
            // take(5) gives PREPAID_BUNDLES through SOCIAL_MEDIA, and drop(5) gives
            // INTERNATIONAL_MINUTES and TRAVEL_BUNDLES.
            type == ShopSectionType.VOICE_INTERNET && showAddons -> BundleType.values().take(5)
            type == ShopSectionType.INTERNATIONAL_BUNDLES -> BundleType.values().drop(5)
            else -> emptyList()
        }
        bundles.forEach { bundle ->
            val chip = LayoutInflater.from(view.context).inflate(R.layout.item_shop_chip, items, false) as TextView
            // Builds the chip label from the enum name; for example, INTERNATIONAL_MINUTES becomes
            // "international minutes" and then "International minutes".
            chip.text = bundle.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }
            chip.setOnClickListener {
                if (type == ShopSectionType.VOICE_INTERNET) shopActionListener.onPrepaidBundleClick(bundle)
                else shopActionListener.onInternationalBundleClick(bundle)
            }
            items.addView(chip)
        }
    }

    private fun itemView(parent: ViewGroup, type: ShopSectionType?, item: ShopItem): View {
        // The item layout's root must be a TextView, or this cast throws.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_item, parent, false) as TextView
        view.text = item.getTitle()
        val category = item.getCategory()
        view.setOnClickListener {
            when {
                // The category is checked first, so a bundle item opens its sheet even inside the
                // digital services section.
                category != null -> openBundleDetails(view, category, item)
                type == ShopSectionType.DIGITAL_SERVICES_SECTION -> shopActionListener.onSectionItemClick(type, item)
                else -> shopActionListener.onItemClick(item)
            }
        }
        // Returning true consumes the long press, so the normal click does not also fire.
        view.setOnLongClickListener { shopActionListener.onItemLongClick(item); true }
        return view
    }

    /** A bundle's details sheet; buying it follows the bundle's own action. */
    private fun openBundleDetails(view: View, category: CategoryItem, item: ShopItem) {
        // If the context is not a FragmentActivity, nothing opens.
        val activity = view.context as? FragmentActivity ?: return
        BottomSheetRechargeBundleDetails(category, object : BottomSheetRechargeBundleDetails.BuyRechargeListener {
            // The buy action reports the shop item rather than the categoryItem the sheet passes
            // back.
            override fun onBuy(categoryItem: CategoryItem) = shopActionListener.onOfferClick(item)
        }).show(activity.supportFragmentManager, BottomSheetRechargeBundleDetails::class.java.simpleName)
    }

    companion object {
        private const val HEADER = 0
        private const val SECTION = 1
    }
}
