/*
 * Gives e-shop fragments shared helpers that reach into the host activity, the navigator and
 * stored preferences.
 */
package com.norrifen.activity.features.phoneaccessories.view

import androidx.annotation.StringRes
import com.norrifen.activity.core.customviews.BottomSheetOneAction
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.eshop.view.EShopBuyDeviceActivity
import org.koin.android.ext.android.get

/** A screen of the e-shop host: its cart count, the cart, and a one-button message sheet. */
abstract class EShopBaseFragment : BaseFragment() {

    /**
     * Does nothing when the host is not an EShopBuyDeviceActivity, because the as? cast yields
     * null.
     */
    fun updateCartCount() {
        (activity as? EShopBuyDeviceActivity)?.updateCartCount()
    }

    /**
     * Passes the cart key stored under CART_KEY, or an empty string if none is stored;
     * requireActivity throws if the fragment is detached.
     */
    fun openCart() = get<Navigator>().openEShopCart(requireActivity(), AppPreferences.getInstance().getStringValue("CART_KEY", ""))

    /**
     * A null message shows as empty content, and the sheet goes on the child fragment manager
     * tagged with its class name.
     */
    fun showOneActionBottomSheet(title: String, message: String?, @StringRes actionText: Int, listener: BottomSheetOneAction.ActionListener) =
        BottomSheetOneAction.Builder().setTitle(title).setContent(message ?: "").setPositiveActionText(getString(actionText))
            .setPositiveAction(listener).build().show(childFragmentManager, BottomSheetOneAction::class.java.simpleName)
}
