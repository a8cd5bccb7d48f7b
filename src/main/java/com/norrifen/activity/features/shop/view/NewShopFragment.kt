/*
 * Runs the shop screen: it loads shop sections, a catalog and featured e-shop products through
 * view models and shows the sections in a RecyclerView through NewShopAdapter. Observers are
 * registered in onCreate, and results may arrive in any order. The handlers check the lateinit
 * fields with isInitialized, then either merge the featured products into the phone accessories
 * section or remove that section. Outstanding-balance results rebuild the adapter with a user
 * state and section order taken from the session and line type. Adapter clicks come back through
 * ShopActionListener and become Navigator calls, view intents or AddonHelper tab positions.
 */
package com.norrifen.activity.features.shop.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.norrifen.activity.R
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.toArrayList
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.shop.view.UserTypeProvider
import com.norrifen.activity.features.bundles.model.Channel
import com.norrifen.activity.features.common.ShopAdapterProvider
import com.norrifen.activity.features.dashboard.view.dashboard.data.response.OutStandingEntity
import com.norrifen.activity.features.dashboard.view.dashboard.data.response.PostpaidOutstandingInquiryResponse
import event.RestartDashboardEvent
import com.norrifen.activity.features.dashboard.view.dashboard.viewmodel.DashboardViewModel
import com.norrifen.activity.features.eshop.data.Product
import com.norrifen.activity.features.eshop.viewmodel.ProductsViewModel
import com.norrifen.activity.features.bundles.model.CustomerType
import com.norrifen.activity.features.shop.data.AddonHelper
import com.norrifen.activity.features.shop.data.AddonPosition
import com.norrifen.activity.features.shop.data.BundleCategory
import com.norrifen.activity.features.shop.data.BundleType
import com.norrifen.activity.features.shop.data.ItemActionType
import com.norrifen.activity.features.shop.data.SectionItems
import com.norrifen.activity.features.shop.data.ServiceType
import com.norrifen.activity.features.shop.data.ShopItem
import com.norrifen.activity.features.shop.data.ShopItemEntry
import com.norrifen.activity.features.shop.data.ShopItemTag
import com.norrifen.activity.features.shop.data.ShopSection
import com.norrifen.activity.features.shop.data.ShopSectionType
import com.norrifen.activity.features.shop.data.ShopSections
import com.norrifen.activity.features.shop.data.ShopUserState
import com.norrifen.activity.features.shop.data.remote.response.CatalogResponse
import com.norrifen.activity.features.shop.listener.ShopActionListener
import com.norrifen.activity.features.shop.viewmodel.CatalogViewModel
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment is its own ShopActionListener, and every adapter built here is given this instance
 * to report clicks to.
 */
class NewShopFragment : BaseFragment(), ShopActionListener {

    /**
     * Set only by handelShopSections and kept in response order. attachFeaturedProducts and
     * removePhoneAccessories change this list in place, while each adapter gets a sorted copy from
     * buildSections.
     */
    private lateinit var shopSections: ShopSections
    /**
     * Replaced each time sections arrive or updateBalance runs with loaded sections, so callers
     * check isInitialized before using it.
     */
    private lateinit var newShopAdapter: NewShopAdapter
    /**
     * A null products result is stored as an empty list. isInitialized tells handelShopSections
     * whether the products result has come in yet.
     */
    private lateinit var featuredProducts: ArrayList<Product>

    /**
     * True only between onResume and onPause, and refreshIfVisible shows loading only while it is
     * true.
     */
    private var isShown: Boolean = false
    /**
     * The adapter receives this flag as showAddons. The same flag also goes to AddonHelper and to
     * every getTabPosition call.
     */
    private var addonsEnabled = false

    private lateinit var addonHelper: AddonHelper

    private val navigator: Navigator by inject()
    private val userTypeProvider: UserTypeProvider by inject()
    private val productsViewModel: ProductsViewModel by inject()
    private val shopViewModel: CatalogViewModel by viewModel()
    private val dashboardViewModel : DashboardViewModel by viewModel()

    /**
     * Looks the view up on every access. requireView throws IllegalStateException if the fragment
     * has no view at that moment.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

    private var catalogResponse = CatalogResponse()

    /**
     * Filled by indexBundleItems and keyed by item id, so two items with the same id keep the
     * later entry. Entries from an earlier load stay unless the same id overwrites them.
     */
    private val itemsByKey = HashMap<String, ShopItemEntry>()

    private var balance = ""

    /**
     * Posts a RestartDashboardEvent on the default EventBus for any subscriber to handle.
     */
    override fun onEventBusRequest() {
        EventBus.getDefault().post(RestartDashboardEvent())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_shop
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are registered before any load is started.
        subscribeToLiveData()

        loadProducts()

        // Addons stay enabled unless a logged-in Norrifen user is anything other than prepaid GSM
        addonsEnabled = !(getAppSettings().isLoggedIn() &&
                getAppSettings().getUserStatus() != SessionProvider.Authorization.NON_NORRIFEN &&
                (userTypeProvider.getLineType() != UserTypeProvider.LineType.PREPAID || userTypeProvider.getLineCategory() != UserTypeProvider.LineCategory.GSM))

        // Example: a logged-in postpaid GSM user passes all three checks, so addonsEnabled becomes
        // false; a guest fails isLoggedIn, so it stays true.
        addonHelper = AddonHelper(addonsEnabled)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadScreen()
    }

    /**
     * Shows loading only when the fragment is resumed and visible, then requests the data.
     * handelShopSections, handelCatalog and handleFailure each hide the loading state again.
     */
    private fun loadScreen() {
        refreshIfVisible()

        loadCatalog()
    }

    private fun loadCatalog() {
        // Sections and catalog are requested together, but their results arrive separately at
        // handelShopSections and handelCatalog.
        shopViewModel.loadShopSections()
        shopViewModel.loadCatalog()
    }

    private fun subscribeToLiveData() {
        observe(productsViewModel.getProductsList(), ::handleProductsList)
        failure(productsViewModel.getFailure(), ::handleEShopFailure)

        observe(shopViewModel.getShopSections(), ::handelShopSections)
        observe(shopViewModel.getCatalog(), ::handelCatalog)
        failure(shopViewModel.getFailure(), ::processFailure)

        observe(dashboardViewModel.getOutStanding(), ::onOutStandingSuccess)
        observe(dashboardViewModel.getFtthOutstandingInquiry(), ::onFTTHOutstandingInquirySuccess)
        failure(dashboardViewModel.getFailure(), ::handleFailure)
    }

    private fun loadProducts() {
        // Requests featured products only, up to 100 in one page.
        productsViewModel.loadProducts(pageSize = 100, isFeatured = true)
    }

    private fun handelCatalog(catalog: CatalogResponse?) {
        hideLoading()
        // A null result is stored as CatalogResponse.empty().
        catalogResponse = catalog ?: CatalogResponse.empty()
    }

    private fun handleEShopFailure(failure: Failure?) {
        // If sections are not loaded yet, nothing happens here. featuredProducts then stays
        // uninitialized, so handelShopSections leaves the accessories section as it came.
        if (this::shopSections.isInitialized && shopSections.getSections().isNotEmpty()) {
            removePhoneAccessories()
        }
    }

    fun refreshAdapterHeader() {
        // ShopAdapterProvider is resolved from Koin on every call. If no adapter exists yet, the
        // header update is skipped.
        val eshopViewProvider =
            inject<ShopAdapterProvider>()
        val userName = getUserName()
        if (this::newShopAdapter.isInitialized) {
            newShopAdapter.updateHeader(eshopViewProvider.value.getHeaderData(), userName)
        }
    }

    private fun handleProductsList(products: ArrayList<Product>?) {
        featuredProducts = products ?: ArrayList()

        // If sections are not loaded yet, the products are only stored, and handelShopSections
        // merges them when sections arrive.
        if ((this::shopSections.isInitialized) && shopSections.getSections().isNotEmpty()) {
            if (featuredProducts.isNotEmpty()) {
                attachFeaturedProducts()
            } else {
                removePhoneAccessories()
            }
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    // Also true when there is no phone accessories section at all
    private fun hasPhoneAccessories(): Boolean {
        // Example: a section with three items gives isEmpty false, so the result is true; a
        // section with no items gives false.
        return !(shopSections.getSections().firstOrNull {
            it.getSectionType() == ShopSectionType.PHONE_ACCESSORIES.getValue()
        }?.getSectionItems()?.getItems()?.isEmpty()
            ?: false)
    }

    private fun onOutStandingSuccess(outStandingEntity: OutStandingEntity?) {
        // A null entity or amount becomes an empty string, which updateBalance treats as 0.0.
        updateBalance(outStandingEntity?.getOutstandingAmount() ?: "")
    }

    private fun onFTTHOutstandingInquirySuccess(postpaidOutstandingInquiryResponse: PostpaidOutstandingInquiryResponse?) {
        // The FTTH due amount goes through the same updateBalance path as the GSM outstanding
        // amount.
        updateBalance(postpaidOutstandingInquiryResponse?.getDueAmount() ?: "")
    }

    private fun attachFeaturedProducts() {
        // The section is changed in place. sortedBy copies the list but keeps the same ShopSection
        // objects, so the adapter's sorted list sees the added items after notifyDataSetChanged.
        val phoneAccessoriesSection = shopSections.getSections().find {
            it.getSectionType() == ShopSectionType.PHONE_ACCESSORIES.getValue()
        }
        if (phoneAccessoriesSection != null) {
            if (phoneAccessoriesSection.getSectionItems().getItems().isEmpty()) {
                phoneAccessoriesSection.getSectionItems().setItems(ArrayList())
            }
            // Items are appended in product order after any items the response already had, one
            // ShopItem per product, with the Product attached for later use.
            for (product in featuredProducts) {
                // The first image shows; a product with none has an empty image URL.
                val shopItem = ShopItem(imageUrl = product.getImages().firstOrNull()?.src ?: "", title = product.getName())
                shopItem.setProduct(product)
                phoneAccessoriesSection.getSectionItems().getItems().add(shopItem)
            }
        }
    }

    private fun handleFailure(failure: Failure?) {
        // Dashboard failures only hide loading, so the stored balance and the current adapter stay
        // as they were.
        hideLoading()
    }

    private fun handelShopSections(sectionsResponse: ShopSections?) {
        // A null response becomes an empty ShopSections, so the isInitialized checks elsewhere
        // pass from here on.
        this.shopSections = sectionsResponse ?: ShopSections("", ArrayList())

        val context = context
        // Without a context (fragment detached), no adapter is built and the product merge below
        // still runs.
        if (context != null) {
            indexBundleItems()

            // The user state comes from the last stored balance. For example, "120.5" for a
            // postpaid user parses to 120.5 and gives LOGGED_IN_POSTPAID.
            newShopAdapter = NewShopAdapter(
                shopSections = buildSections(),
                isArabic = isArabic(),
                shopActionListener = this,
                userState = resolveUserState(balance.toDoubleOrNull() ?: 0.0),
                balanceValue = balance,
                showAddons = addonsEnabled
            )

            recyclerView.adapter = newShopAdapter

            refreshAdapterHeader()
        }

        // Example: products arrived first and the response's accessories section is empty, so
        // hasPhoneAccessories is false and the products are appended. If the section already has
        // items or is missing, nothing is appended. If there are no products, the section is
        // removed.
        if (this::featuredProducts.isInitialized) {
            if (featuredProducts.isNotEmpty()) {
                if (!hasPhoneAccessories()) {
                    attachFeaturedProducts()
                }
            } else {
                removePhoneAccessories()
            }

            recyclerView.adapter?.notifyDataSetChanged()
        }

        hideLoading()
    }

    private fun removePhoneAccessories() {
        // Only the first section of that type is found and removed. The adapter removes the same
        // object reference.
        val section = shopSections.getSections().find {
            it.getSectionType() == ShopSectionType.PHONE_ACCESSORIES.getValue()
        }
        if (section != null) {
            // Adapters get the new list made by buildSections, so the section is removed from the
            // current adapter's list too.
            shopSections.getSections().remove(section)
            if (this::newShopAdapter.isInitialized) newShopAdapter.removeSection(section)
        }
    }

    private fun indexBundleItems() {
        // Only INTERNATIONAL_BUNDLES and VOICE_INTERNET sections are indexed; items in other
        // sections never enter itemsByKey.
        shopSections.getSections().forEach { section ->
            if (section.getSectionType() == ShopSectionType.INTERNATIONAL_BUNDLES.getValue() ||
                section.getSectionType() == ShopSectionType.VOICE_INTERNET.getValue()
            ) {
                section.getSectionItems().getItems().forEach { item ->
                    itemsByKey[item.getItemId()] = item.getEntry()
                }
            }
        }
    }

    private fun resolveUserState(balance: Double): ShopUserState {
        // Checks run top to bottom, so a prepaid user with a balance of 50 still gets
        // LOGGED_IN_PREPAID. A postpaid balance of 0, a negative amount or an unparsable one gives
        // LOGGED_IN_POSTPAID_NO_BILLS.
        return when {
            getAppSettings().getUserStatus() == SessionProvider.Authorization.NON_LOGGED_IN -> ShopUserState.NON_LOGGED_IN
            getAppSettings().getUserStatus() == SessionProvider.Authorization.NON_NORRIFEN -> ShopUserState.LOGGED_IN_NO_LINE
            userTypeProvider.getLineType() == UserTypeProvider.LineType.PREPAID -> ShopUserState.LOGGED_IN_PREPAID
            balance > 0 -> ShopUserState.LOGGED_IN_POSTPAID
            else -> ShopUserState.LOGGED_IN_POSTPAID_NO_BILLS
        }
    }

    /**
     * Returns a new sorted copy and leaves shopSections in response order. Guests and non-Norrifen
     * users share the guest order. FTTH and OTHER lines share the fixed order. Any other category
     * falls back to the generic prepaid or postpaid order.
     */
    private fun buildSections(): ArrayList<ShopSection> {
        // sortedBy is stable, so sections with equal order values keep their response order.
        // Example: a prepaid FTTH user gets the list sorted by getPrepaidFixedOrder.
        return when {
            getAppSettings().getUserStatus() == SessionProvider.Authorization.NON_LOGGED_IN || getAppSettings().getUserStatus() == SessionProvider.Authorization.NON_NORRIFEN ->
                shopSections.getSections().sortedBy { it.getGuestOrder() }.toArrayList()
            userTypeProvider.getLineType() == UserTypeProvider.LineType.PREPAID ->
                when (userTypeProvider.getLineCategory()) {
                    UserTypeProvider.LineCategory.GSM -> shopSections.getSections().sortedBy { it.getPrepaidGsmOrder() }.toArrayList()
                    UserTypeProvider.LineCategory.FTTH,
                    UserTypeProvider.LineCategory.OTHER -> shopSections.getSections().sortedBy { it.getPrepaidFixedOrder() }.toArrayList()
                    else -> shopSections.getSections().sortedBy { it.getPrepaidOrder() }.toArrayList()
                }
            else ->
                when (userTypeProvider.getLineCategory()) {
                    UserTypeProvider.LineCategory.GSM -> shopSections.getSections().sortedBy { it.getPostpaidGsmOrder() }.toArrayList()
                    UserTypeProvider.LineCategory.FTTH,
                    UserTypeProvider.LineCategory.OTHER -> shopSections.getSections().sortedBy { it.getPostpaidFixedOrder() }.toArrayList()
                    else -> shopSections.getSections().sortedBy { it.getPostpaidOrder() }.toArrayList()
                }
        }
    }

    private fun refreshIfVisible() {
        // isAdded and isVisible come from the Fragment framework; isShown adds the resumed check.
        if (isAdded && isVisible && isShown) {
            showLoading()
        }
    }

    /**
     * Called by both outstanding observers and can be called from outside; the parameter shadows
     * the field of the same name.
     */
    fun updateBalance(balance: String) {
        // Kept for the adapter that sections arriving later build.
        this.balance = balance
        if ((this::shopSections.isInitialized) && shopSections.getSections().isNotEmpty()) {
            // Rebuilds the whole adapter, with its header, on every call. It does nothing until
            // sections are loaded and non-empty.
            newShopAdapter = NewShopAdapter(
                shopSections = buildSections(),
                isArabic = isArabic(),
                shopActionListener = this,
                userState = resolveUserState(balance.toDoubleOrNull() ?: 0.0),
                balanceValue = balance,
                showAddons = addonsEnabled
            )
            recyclerView.adapter = newShopAdapter
            refreshAdapterHeader()
        }
    }

    fun updateCount(count: Int) {
        // A count sent before the first adapter exists is not stored. A rebuilt adapter does not
        // receive an earlier count.
        if (this::newShopAdapter.isInitialized) {
            newShopAdapter.updateCount(count)
        }
    }

    override fun onPause() {
        // Cleared before super.onPause, so the flag is already false while the base class pauses.
        isShown = false
        super.onPause()
    }

    override fun onResume() {
        isShown = true
        super.onResume()
    }

    /**
     * When the section is missing, it returns a placeholder with empty SectionItems, so callers
     * can chain getItems without null checks.
     */
    private fun findSection(shopSection: ShopSectionType): ShopSection {
        return shopSections.getSections().find {
            it.getSectionType() == shopSection.getValue()
        } ?: ShopSection(sectionItems = SectionItems())
    }

    override fun onSectionHeaderClick(shopSection: ShopSectionType, section: ShopSection) {
        // Bundle sections open their category at tab 0. Section types not listed are ignored.
        when (shopSection) {
            ShopSectionType.DIGITAL_SERVICES_SECTION -> activity?.let {
                navigator.openDigitalServices(it, section.getSectionItems().getItems())
            }
            ShopSectionType.PHONE_ACCESSORIES -> {
                activity?.let {
                    navigator.openEShop(it)
                }
            }
            ShopSectionType.INTERNATIONAL_BUNDLES -> openBundleCategory(BundleCategory.INTERNATIONAL, 0)
            ShopSectionType.VOICE_INTERNET -> openBundleCategory(BundleCategory.VOICE_AND_INTERNET, 0)
            else -> {}
        }
    }

    override fun onSectionItemClick(shopSection: ShopSectionType, item: ShopItem) {
        // The link follows the app language, but the service key below is always read from the
        // English action.
        val link = if (isArabic()) item.getActionAr() else item.getActionEn()
        when (ItemActionType.fromValue(item.getActionType())) {
            ItemActionType.LINK -> openLink(link)
            ItemActionType.BROWSER_LINK -> openLinkInBrowser(link)
            ItemActionType.SERVICE -> {
                // An unknown service key ends the click. Of the service types, only
                // STARZ_PLAY_ACTION is handled here.
                val serviceType = ServiceType.fromValue(item.getActionEn()) ?: return
                when (serviceType) {
                    ServiceType.STARZ_PLAY_ACTION -> {
                        // Searches the digital services section for the item tagged STARZ_PLAY. If
                        // there is none, the click does nothing.
                        val starzPlayEntry = findSection(ShopSectionType.DIGITAL_SERVICES_SECTION).getSectionItems().getItems().find { it.getTag() == ShopItemTag.STARZ_PLAY.getValue() }

                        if (starzPlayEntry != null) {
                            activity?.let {
                                navigator.openDigitalService(it, starzPlayEntry)
                            }
                        }
                    }
                    else -> return
                }
            }
            else -> Unit
        }
    }

    /**
     * Tap, long press and offer click share handleItemClick, so all three behave the same.
     */
    override fun onItemClick(item: ShopItem) {
        handleItemClick(item)
    }

    override fun onItemLongClick(item: ShopItem) {
        handleItemClick(item)
    }

    override fun onOfferClick(item: ShopItem) {
        handleItemClick(item)
    }

    override fun onBalanceClick() {
        activity?.let {
            navigator.openBalance(it)
        }
    }

    override fun onPrepaidClick() {
        activity?.let {
            navigator.openNewLine(it, CustomerType.PREPAID)
        }
    }

    override fun onPostpaidClick() {
        activity?.let {
            navigator.openNewLine(it, CustomerType.POSTPAID)
        }
    }

    override fun onPrepaidBundleClick(bundleType: BundleType) {
        // Each bundle type maps to an AddonPosition, and any other type falls back to the prepaid
        // bundles tab. AddonHelper turns the position into a tab index using addonsEnabled.
        val position = when (bundleType) {
            BundleType.PREPAID_BUNDLES -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.PREPAID_BUNDLES_POSITION)
            BundleType.INTERNET_BUNDLES -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.INTERNET_BUNDLES_POSITION)
            BundleType.LOCAL_MINUTES -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.LOCAL_MINUTES_POSITION)
            BundleType.SMS_BUNDLE -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.SMS_BUNDLE_POSITION)
            BundleType.SOCIAL_MEDIA -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.SOCIAL_MEDIA_POSITION)
            else -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.PREPAID_BUNDLES_POSITION)
        }
        // Every prepaid bundle type opens the VOICE_AND_INTERNET category, differing only in tab.
        openBundleCategory(BundleCategory.VOICE_AND_INTERNET, position)
    }

    override fun onInternationalBundleClick(bundleType: BundleType) {
        // Types other than travel bundles open the international minutes tab.
        val position = when (bundleType) {
            BundleType.INTERNATIONAL_MINUTES -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.INTERNATIONAL_MINUTES_POSITION)
            BundleType.TRAVEL_BUNDLES -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.TRAVEL_BUNDLES_POSITION)
            else -> addonHelper.getTabPosition(addonsEnabled, AddonPosition.INTERNATIONAL_MINUTES_POSITION)
        }
        openBundleCategory(BundleCategory.INTERNATIONAL, position)
    }

    private fun handleItemClick(item: ShopItem) {
        val link = if (isArabic()) item.getActionAr() else item.getActionEn()
        when (ItemActionType.fromValue(item.getActionType())) {
            ItemActionType.LINK -> openLink(link)
            ItemActionType.BROWSER_LINK -> openLinkInBrowser(link)
            ItemActionType.SERVICE -> handleServiceClick(item)
            else -> Unit
        }
    }

    private fun handleServiceClick(item: ShopItem) {
        // An unknown English action ends the click. Each navigation needs an attached activity and
        // otherwise does nothing.
        when (ServiceType.fromValue(item.getActionEn()) ?: return) {
            ServiceType.PREPAID -> onPrepaidClick()
            ServiceType.POSTPAID -> onPostpaidClick()
            ServiceType.VOICE ->
                activity?.let {
                    navigator.openChannelPlans(it, Channel.VOICE)
                }

            ServiceType.DATA ->
                activity?.let {
                    navigator.openChannelPlans(it, Channel.DATA)
                }
            ServiceType.VOICE_AND_INTERNET -> openBundleCategory(BundleCategory.VOICE_AND_INTERNET, 0)

            ServiceType.ROAMING ->
                activity?.let {
                    navigator.openRoaming(it)
                }
            ServiceType.STREAMING_TV,
            ServiceType.STREAMING_MUSIC,
            ServiceType.GAMING,
            ServiceType.CLOUD_STORAGE,
            ServiceType.MOBILE_SECURITY,
            ServiceType.E_LEARNING,
            ServiceType.E_NEWS -> {
                // Each digital service type opens the clicked item itself as the service.
                activity?.let { navigator.openDigitalService(it, item) }
            }
            ServiceType.VOICE_ACTIVATION ->
                activity?.let { navigator.openChannelActivation(it, Channel.VOICE) }

            ServiceType.DIGITAL_SERVICES -> {
                // Opens all items of the digital services section, or an empty list when that
                // section is missing.
                val digitalSection = shopSections.getSections().find {
                    it.getSectionType() == ShopSectionType.DIGITAL_SERVICES_SECTION.getValue()
                }?.getSectionItems()?.getItems()
                activity?.let { navigator.openDigitalServices(it, digitalSection ?: ArrayList()) }
            }
            else -> Unit
        }
    }

    private fun openBundleCategory(category: BundleCategory, position: Int) {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let {
            navigator.openBundleCategory(it, category, position)
        }
    }

    private fun openLink(link: String) {
        // Opens an ACTION_VIEW intent. A null context skips the call, and any exception from
        // startActivity shows the no_app_found message instead.
        try {
            context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (ex: Exception) {
            showErrorMessage(getString(R.string.no_app_found))
        }
    }

    private fun openLinkInBrowser(link: String) {
        // Builds the same ACTION_VIEW intent as openLink, so the system picks which app handles
        // the link.
        try {
            context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (ex: Exception) {
            showErrorMessage(getString(R.string.no_app_found))
        }
    }

}
