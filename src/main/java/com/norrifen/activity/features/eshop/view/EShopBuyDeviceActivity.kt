/*
 * Hosts the e-shop's variation picker. In init it observes the device and the cart count from
 * ProductViewModel, then asks for the device of the category in its intent, using phones when none
 * is given. When the device arrives, showDevice swaps a ProductVariationFragment into the
 * container. The toolbar title then shows the cart count, which updateCartCount refreshes from the
 * cart key saved in preferences, for example after each added item. Start this activity with
 * createIntent.
 */
package com.norrifen.activity.features.eshop.view

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.features.eshop.data.DeviceResponse
import com.norrifen.activity.features.eshop.viewmodel.ProductViewModel
import com.norrifen.activity.features.phoneaccessories.view.ProductVariationFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The e-shop's host: loads the device of its category and shows its variation picker. */
class EShopBuyDeviceActivity : BaseActivity() {

    private val productViewModel: ProductViewModel by viewModel()

    /**
     * Returns no fragment. The container stays empty until showDevice fills it once the device has
     * loaded.
     */
    override fun createFragment(): Fragment? = null

    override fun showsBackButton() = true

    override fun getTitleText() = getString(R.string.eshop_title)

    override fun init() {
        observe(productViewModel.deviceData, ::showDevice)
        observe(productViewModel.cartCount) { setToolbarTitle(getString(R.string.eshop_cart_count, it)) }
        // Asks for the device only when the container is empty, so no new request is sent when the
        // FragmentManager has already restored a fragment after recreation.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null)
            // getStringExtra returns null when the extra is missing, so an intent without a
            // category opens phones.
            productViewModel.getDevice(intent.getStringExtra(CATEGORY) ?: PHONES)
    }

    private fun showDevice(device: DeviceResponse) {
        // replace drops any fragment already in the container. The new fragment gets the device's
        // id, product and attributes, plus eshopPrice, which may be null.
        supportFragmentManager.beginTransaction().replace(
            R.id.fragmentContainer, ProductVariationFragment.newInstance(device.id, device.product, device.attributes, device.eshopPrice)
        ).commit()
    }

    /** Refreshes the count of items in the user's cart shown in the toolbar. */
    fun updateCartCount() = productViewModel.getCartCount(AppPreferences.getInstance().getStringValue("CART_KEY", ""))

    /**
     * Shows the added item's title in a long toast and then asks for a fresh cart count.
     */
    fun onItemAddedToCart(title: String, @Suppress("UNUSED_PARAMETER") imageUrl: String) {
        Toast.makeText(this, getString(R.string.eshop_added_to_cart, title), Toast.LENGTH_LONG).show()
        updateCartCount()
    }

    companion object {
        /**
         * The extra key is private, so createIntent is the way to pass a category into this
         * activity.
         */
        private const val CATEGORY = "CATEGORY"
        const val PHONES = "phones"
        const val ACCESSORIES = "accessories"

        /**
         * category should be PHONES or ACCESSORIES; the string is sent unchanged as the device
         * query.
         */
        fun createIntent(context: Context, category: String) =
            Intent(context, EShopBuyDeviceActivity::class.java).putExtra(CATEGORY, category)
    }
}
