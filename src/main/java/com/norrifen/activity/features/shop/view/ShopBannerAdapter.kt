/*
 * Fills the banner pager with one TextView page per ShopItem, showing the item's title. Tapping a
 * page passes that item to onOfferClick.
 */
package com.norrifen.activity.features.shop.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.features.shop.data.ShopItem
import com.norrifen.activity.features.shop.listener.ShopActionListener

/** The shop's banners, one page each; a tap follows the banner's offer. */
class ShopBannerAdapter(private val banners: List<ShopItem>, private val listener: ShopActionListener) :
    RecyclerView.Adapter<ShopBannerAdapter.ShopBannerViewHolder>() {

    class ShopBannerViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Returns the same count as getItemCount.
     */
    fun getDataSize() = banners.size

    override fun getItemCount() = banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ShopBannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shop_banner, parent, false) as TextView)

    override fun onBindViewHolder(holder: ShopBannerViewHolder, position: Int) {
        holder.text.text = banners[position].getTitle()
        // The click uses the position captured at bind time, so it relies on the list staying
        // unchanged while it is shown.
        holder.text.setOnClickListener { listener.onOfferClick(banners[position]) }
    }
}
