/*
 * Shows one CategoryItem's title, formatted price and benefits, followed by an extra expiry row
 * built from expirationStr. The buy button closes the sheet and then hands the item to
 * BuyRechargeListener.
 */
package com.norrifen.activity.core.customviews

import android.os.Bundle
import android.view.View
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseBottomSheetDialogFragment
import com.norrifen.activity.databinding.RechargeBundleDetailsBinding
import com.norrifen.activity.features.shop.data.BenefitItem
import com.norrifen.activity.features.shop.data.CategoryItem

class BottomSheetRechargeBundleDetails(
    private val categoryItem: CategoryItem,
    private val buyListener: BuyRechargeListener
) : BaseBottomSheetDialogFragment<RechargeBundleDetailsBinding>(RechargeBundleDetailsBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindCategory()
        binding.buyButton.setOnClickListener { onBuyClick() }
    }

    private fun bindCategory() {
        binding.titleTV.text = categoryItem.title
        binding.priceTV.text = getString(R.string.price_format, categoryItem.price)
        // Works on a copy, so the expiry row is appended after the item's own benefits without
        // changing categoryItem's list.
        val benefitItems = mutableListOf<BenefitItem>()
        benefitItems.addAll(categoryItem.benefitItems)

        // The first two fields keep their defaults
        benefitItems.add(
            BenefitItem(
                title = getString(R.string.expiry_label),
                description = categoryItem.expirationStr,
                icon = ""
            )
        )
        binding.benefitsListView.adapter = BenefitAdapter(context, benefitItems)
    }

    private fun onBuyClick() {
        // The sheet is dismissed before onBuy runs, so the listener's work happens with the sheet
        // already closing.
        dismiss()
        buyListener.onBuy(categoryItem)
    }

    interface BuyRechargeListener {
        fun onBuy(categoryItem: CategoryItem)
    }
}
