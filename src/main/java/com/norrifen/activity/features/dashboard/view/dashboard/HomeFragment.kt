/*
 * Hosts the dashboard and, on its first creation only, acts on launch flags from its arguments and
 * on the link in its activity's intent. newInstance packs seven values into the arguments.
 * onViewCreated reads three of them to open login, swap in the shop fragment or open active
 * subscriptions, then maps the intent's path to a DeepLink. openDeepLink checks that link against
 * the session and routes it to a navigator screen, an activity or a bottom sheet.
 */
package com.norrifen.activity.features.dashboard.view.dashboard

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.norrifen.activity.R
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.account.view.ContactUsBottomSheetFragment
import com.norrifen.activity.features.dashboard.view.dashboard.data.DeepLink
import com.norrifen.activity.features.neqaty.view.NeqatyTransactionsActivity
import com.norrifen.activity.features.neqaty.view.RedeemActivity
import com.norrifen.activity.features.shop.view.NewShopFragment
import com.norrifen.activity.features.eshop.view.EShopBuyDeviceActivity
import com.norrifen.activity.features.feedback.view.InitiateFeedbackActivity
import org.koin.android.ext.android.inject

/** The dashboard's host: opens what its flags and its activity's link ask for. */
class HomeFragment : BaseFragment() {

    /**
     * Both are resolved lazily from Koin on first use.
     */
    private val navigator: Navigator by inject()
    private val sessionProvider: SessionProvider by inject()

    override fun getLayoutId() = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Acted on when first shown, not again when the screen is recreated.
        if (savedInstanceState != null) return
        // The flags are independent, so several true flags each act in this order, for example
        // login is opened and then the shop is swapped in.
        if (requireArguments().getBoolean(OPEN_LOGIN_SCREEN)) navigator.openLogin(requireActivity())
        if (requireArguments().getBoolean(OPEN_SHOP_SCREEN)) {
            // Replaces whatever homeContainer holds. commit is asynchronous, so the swap happens
            // after this method returns.
            childFragmentManager.beginTransaction().replace(R.id.homeContainer, NewShopFragment()).commit()
        }
        if (requireArguments().getBoolean(OPEN_SERVICES_SCREEN)) navigator.openActiveSubscriptions(requireActivity())
        // Only the path is matched. Query parameters are read later in openDeepLink. When there is
        // no intent data or no path, no link is handled. The link runs after the flags, so both
        // can fire on one launch.
        requireActivity().intent.data?.path?.let { openDeepLink(DeepLink.findByLink(it)) }
    }

    /** Opens the screen that serves the link; a link the session may not open leads to sign-in when it needs login. */
    private fun openDeepLink(link: DeepLink) {
        if (link == DeepLink.UNKOWN) return
        // An ineligible link opens sign-in only when isLoginRequired is set, and otherwise is
        // dropped with nothing shown.
        if (!link.isEligible(sessionProvider)) {
            if (link.isLoginRequired) navigator.openLogin(requireActivity())
            return
        }
        // Read again here for the query parameters that the redeem branch passes on.
        val uri = requireActivity().intent.data
        when (link) {
            DeepLink.NEQATY_HISTORY -> startActivity(NeqatyTransactionsActivity.createIntent(requireContext(), 0, arrayListOf()))
            // A missing item or points parameter is passed as an empty string and is not rejected.
            DeepLink.NEQATY_REDEEM -> startActivity(RedeemActivity.createIntent(requireContext(),
                uri?.getQueryParameter("item").orEmpty(), uri?.getQueryParameter("points").orEmpty()))
            DeepLink.ACTIVE_SUBSCRIPTION -> navigator.openActiveSubscriptions(requireActivity())
            DeepLink.RECHARGE -> navigator.openRecharge(requireActivity())
            DeepLink.BILL_PAYMENT -> navigator.openBillPayment(requireActivity())
            // Phones and accessories share one navigator call and differ only in the
            // EShopBuyDeviceActivity constant passed.
            DeepLink.PHONE_SEE_ALL_PAGE -> navigator.openEShopDevice(requireActivity(), EShopBuyDeviceActivity.PHONES)
            DeepLink.ACCESSORIES_SEE_ALL_PAGE -> navigator.openEShopDevice(requireActivity(), EShopBuyDeviceActivity.ACCESSORIES)
            // Shown in the child fragment manager under the tag ContactUs.
            DeepLink.CONTACTS_US -> ContactUsBottomSheetFragment().show(childFragmentManager, "ContactUs")
            DeepLink.FEEDBACK -> InitiateFeedbackActivity.start(requireContext(), null)
            else -> Unit
        }
    }

    /**
     * Argument keys. Only OPEN_SHOP_SCREEN, OPEN_LOGIN_SCREEN and OPEN_SERVICES_SCREEN are read in
     * this class. newInstance writes all seven.
     */
    companion object {
        const val OPEN_SHOP_SCREEN = "OpenShopScreen"
        const val OPEN_LOGIN_SCREEN = "OpenLoginScreen"
        const val EMAIL_VERIFIED = "EMAIL_VERIFIED"
        const val IS_FIRST_LINE_ADDED = "IS_FIRST_LINE_ADDED"
        const val DISABLE_PACKAGES = "DISABLE_PACKAGES"
        const val USER_NAVIGATED_FROM_LOGIN = "USER_NAVIGATED_FROM_LOGIN"
        const val OPEN_SERVICES_SCREEN = "OpenServicesScreen"

        /**
         * Sets every argument. onViewCreated calls requireArguments, which throws when arguments
         * are absent, so instances must carry a Bundle like this one.
         */
        fun newInstance(
            openShopScreen: Boolean,
            openLoginScreen: Boolean,
            emailVerified: Boolean,
            isFirstLineAdded: Boolean,
            disablePackages: ArrayList<Parcelable>,
            userNavigatedFromLogin: Boolean,
            openServicesScreen: Boolean
        ) = HomeFragment().apply {
            arguments = Bundle().apply {
                putBoolean(OPEN_SHOP_SCREEN, openShopScreen)
                putBoolean(OPEN_LOGIN_SCREEN, openLoginScreen)
                putBoolean(EMAIL_VERIFIED, emailVerified)
                putBoolean(IS_FIRST_LINE_ADDED, isFirstLineAdded)
                putParcelableArrayList(DISABLE_PACKAGES, disablePackages)
                putBoolean(USER_NAVIGATED_FROM_LOGIN, userNavigatedFromLogin)
                putBoolean(OPEN_SERVICES_SCREEN, openServicesScreen)
            }
        }
    }
}
