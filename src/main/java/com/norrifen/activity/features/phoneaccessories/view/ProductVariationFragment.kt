/*
 * Shows one product's variation picker and drives two paths to the cart: a plain add-to-cart and a
 * buy-with-plan flow. After the view is created it asks for an OAuth token, and only a non-empty
 * token leads to loading the variations and attaching ProductVariationAdapter. The adapter reports
 * each choice to onVariationOptionSelected, which keeps selectedOptions, each attribute's
 * availability and enabled flags in step, and sets selectedVariationId once every attribute
 * matches a stock-managed variation. The plan path is a chain of planViewModel calls and bottom
 * sheets: subsidy plans, plan choice, number check, eligibility, OTP send and validation, item
 * metadata and confirmation. Each handler in that chain stores what the next step reads. Both
 * paths end in planViewModel.addItem with the stored cart key, and its response clears the back
 * stack and tells the host activity.
 */
package com.norrifen.activity.features.phoneaccessories.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.BottomSheetOneAction
import com.norrifen.activity.core.customviews.DiscountInfoDialog
import com.norrifen.activity.core.customviews.MessageDialog
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.loadImage
import com.norrifen.activity.core.extension.loadImageWithHeaders
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.extension.toArrayList
import com.norrifen.activity.core.network.NetworkConfig
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.AppPreferences
import com.norrifen.activity.core.util.SessionInfo
import com.norrifen.activity.features.eshop.data.remote.response.SellingProduct
import com.norrifen.activity.features.eshop.data.remote.response.SubsidySuccessResponse
import com.norrifen.activity.features.eshop.data.remote.response.VariationResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.ItemMetaResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanCheckRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanCheckSheetData
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanSubmitRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.ValidateOtpRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.AddItemResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.EShopOAuthResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.EligibilityCheckSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.OtpSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.ValidateOtpSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.VariationAttribute
import com.norrifen.activity.features.eshop.fiberConnection.viewmodel.EShopOAuthViewModel
import com.norrifen.activity.features.eshop.fiberConnection.viewmodel.PlanViewModel
import com.norrifen.activity.features.eshop.view.EShopBuyDeviceActivity
import com.norrifen.activity.features.eshop.viewmodel.ProductViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.UUID

/**
 * The host must be an EShopBuyDeviceActivity that is also a BaseActivity, because
 * handleAddItemResponse casts both context and activity to those types.
 */
class ProductVariationFragment : EShopBaseFragment(), VariationOptionsAdapter.VariationDetailsListener,
    ProductVariationAdapter.VariationOptionListener, DiscountInfoDialog.DiscountInfoListener,
    PlanSelectionSheet.PlanSelectionListener, PlanCheckNumberSheet.PlanCheckNumberListener,
    PlanEligibleSheet.PlanEligibleListener, AddPlanToCartSheet.AddPlanToCartListener,
    PlanEligibleSheet.PlanEligibleActionListener {

    private val planViewModel: PlanViewModel by viewModel()
    /**
     * Resolved with Koin's inject, unlike the other two view models, which come from viewModel().
     */
    private val productViewModel: ProductViewModel by inject()
    private val oAuthViewModel: EShopOAuthViewModel by viewModel()
    /**
     * Set in onViewCreated from the CART_KEY preference, or from a new 28-character key when that
     * is empty; every addItem call passes it.
     */
    lateinit var cartKey: String
    /**
     * Chosen item count, kept between 1 and the selected variation's stock by the increment and
     * decrement handlers. tvQuantity mirrors it, and the plan sheets read the number back from
     * that view rather than from this field.
     */
    private var quantity: Int = 1
    private var imgUrl: String = ""
    private lateinit var planCheckNumberFragmentBottomSheet: PlanCheckNumberSheet
    private lateinit var planEligibleFragmentBottomSheet: PlanEligibleSheet
    private var productIdValue: Int? = null
    /**
     * Starting price shown before a variation is complete; newInstance stores 0.0 when the caller
     * passes null.
     */
    private var eshopPrice: Double? = null
    private lateinit var addPlanToCartBottomSheet: AddPlanToCartSheet
    private lateinit var planSelectionBottomSheetFragment: PlanSelectionSheet
    private var subsidyResponse: SubsidySuccessResponse? = null
    private var eligibilityResponse: EligibilityCheckSuccessResponse? = null
    private var validateOtpResponse: ValidateOtpSuccessResponse? = null
    /**
     * Set in onPlanSelected; it must be set before the eligibility, failure and item-meta steps
     * read it, or the lateinit access throws.
     */
    private lateinit var planSelected: String
    /**
     * Offer id as text from the plan sheet; the eligibility, OTP send and OTP validation requests
     * parse it with toInt.
     */
    private lateinit var selectedOfferID: String
    private var otpResponse: OtpSuccessResponse? = null
    /**
     * Set in handleSubsidyResponse to the terms of the last plan in the list; handleItemMeta
     * passes it to AddPlanToCartSheet.
     */
    private lateinit var termsAndConditions: String
    /**
     * Kept from handleItemMeta so that onCartConfirmed can attach its meta and offer to the cart
     * request.
     */
    private var itemMetaResponse: ItemMetaResponse? = null

    private lateinit var sellingProduct: SellingProduct
    /**
     * Null until handleProductsVariations runs; the details sheets and onVariationOptionSelected
     * dereference it with !!, so they need the variations loaded first.
     */
    private var variations: List<VariationResponse>? = null
    /**
     * -1 until every attribute has a choice matching a stock-managed variation. Add-to-cart only
     * acts when it is above 0.
     */
    private var selectedVariationId: Int = -1
    /**
     * Visible attributes keyed by their position, so a later attribute with the same position
     * replaces an earlier one.
     */
    private val attributesByPosition = hashMapOf<Int, VariationAttribute>()
    /**
     * The visible attributes renumbered 0..n-1. The same list object goes to
     * ProductVariationAdapter, so changes made here show once the rows are notified.
     */
    private var attributes: ArrayList<VariationAttribute> = arrayListOf()
    /**
     * Chosen option values in attribute order: index i holds the choice for the attribute at
     * position i. onVariationOptionSelected trims it whenever an earlier attribute is chosen
     * again.
     */
    private var selectedOptions = arrayListOf<String>()
    private lateinit var productVariationAdapter: ProductVariationAdapter
    /**
     * One prompt per attribute, made from the choose string and the attribute name; the selection
     * summary shows the prompts for attributes not yet chosen.
     */
    private val optionLabels = arrayListOf<String>()
    private var planNames: ArrayList<String> = arrayListOf()
    private var planIds: ArrayList<String> = arrayListOf()
    /**
     * Number confirmed by the eligibility check; it is later sent with the item-meta request.
     */
    private var selectedMobileNumber: String = ""
    /**
     * These getters call findViewById on every access, and requireView throws outside the view's
     * lifetime, so use them only between onViewCreated and onDestroyView.
     */
    private val clProductDetails: View get() = requireView().findViewById(R.id.clProductDetails)
    private val scrollView: View get() = requireView().findViewById(R.id.scrollView)
    private val llSalesPrice: View get() = requireView().findViewById(R.id.llSalesPrice)
    private val llDiscountedPrice: View get() = requireView().findViewById(R.id.llDiscountedPrice)
    private val llAddToCart: View get() = requireView().findViewById(R.id.llAddToCart)
    private val tvBuyWithPlan: View get() = requireView().findViewById(R.id.tvBuyWithPlan)
    private val tvDecrement: View get() = requireView().findViewById(R.id.tvDecrement)
    private val ivProduct: ImageView get() = requireView().findViewById(R.id.ivProduct)
    private val ivIncrement: ImageView get() = requireView().findViewById(R.id.ivIncrement)
    private val ivAddToCart: ImageView get() = requireView().findViewById(R.id.ivAddToCart)
    private val ivCart: ImageView get() = requireView().findViewById(R.id.ivCart)
    private val rvProductVariations: RecyclerView get() = requireView().findViewById(R.id.rvProductVariations)
    private val tvProductName: TextView get() = requireView().findViewById(R.id.tvProductName)
    private val tvManufacturer: TextView get() = requireView().findViewById(R.id.tvManufacturer)
    private val tvVat: TextView get() = requireView().findViewById(R.id.tvVat)
    private val tvSalesPrice: TextView get() = requireView().findViewById(R.id.tvSalesPrice)
    private val tvOriginalPrice: TextView get() = requireView().findViewById(R.id.tvOriginalPrice)
    private val tvDiscountedPrice: TextView get() = requireView().findViewById(R.id.tvDiscountedPrice)
    private val tvOfferPercentage: TextView get() = requireView().findViewById(R.id.tvOfferPercentage)
    private val tvSelectedVariations: TextView get() = requireView().findViewById(R.id.tvSelectedVariations)
    private val tvStockStatus: TextView get() = requireView().findViewById(R.id.tvStockStatus)
    private val tvQuantityTitle: TextView get() = requireView().findViewById(R.id.tvQuantityTitle)
    private val tvQuantity: TextView get() = requireView().findViewById(R.id.tvQuantity)
    private val tvAddToCart: TextView get() = requireView().findViewById(R.id.tvAddToCart)
    private val tvBuyWithPlanTitle: TextView get() = requireView().findViewById(R.id.tvBuyWithPlanTitle)
    private val tvBack: TextView get() = requireView().findViewById(R.id.tvBack)
    override fun getLayoutId(): Int = R.layout.fragment_product_variation

    /**
     * Observers are registered here, before onViewCreated sends the first request. Product and
     * OAuth failures go to processFailure, while plan failures go to handleFailure for its
     * plan-specific messages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        productViewModel.let { vm ->
            observe(vm.productVariationsData, ::handleProductsVariations)
            observe(vm.failure, ::processFailure)
        }

        oAuthViewModel.let {
            observe(it.oAuthData, ::handleOAuthToken)
            observe(it.failure, ::processFailure)
        }

        planViewModel.let { vm ->
            observe(vm.addItemData, ::handleAddItemResponse)
            observe(vm.itemMetaData, ::handleItemMeta)
            observe(vm.subsidyData, ::handleSubsidyResponse)
            observe(vm.eligibilityData, ::handleEligibleVerify)
            observe(vm.validateOtpData, ::handleValidateOtp)
            observe(vm.otpData, ::handleResendOtp)
            observe(vm.failure, ::handleFailure)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Variations are not requested here. handleOAuthToken loads them only after a non-empty
        // token has been stored in NetworkConfig.
        fetchOAuthToken()
        updateCartCount()
        //getting cart Item key from local preferences
        cartKey = AppPreferences.getInstance().getStringValue("CART_KEY", "")
        // A random UUID without dashes has 32 hex characters; take(28) keeps the first 28. The key
        // is saved at once, so later screens and launches reuse the same cart.
        if (cartKey.isEmpty()) {
            cartKey = UUID
                .randomUUID()
                .toString()
                .replace("-", "")
                .take(28)
            AppPreferences.getInstance().putStringValue("CART_KEY", cartKey)
        }

        // The cast throws if the PRODUCT argument is missing, so callers should build this
        // fragment through newInstance.
        sellingProduct = arguments?.getParcelable<SellingProduct>("PRODUCT") as SellingProduct
        productIdValue = arguments?.getInt("PRODUCT_ID")
        eshopPrice = arguments?.getDouble("ESHOP_PRICE")
        val productAttributes: ArrayList<VariationAttribute>? = arguments?.getParcelableArrayList("PRODUCT_ATTRIBUTES")

        val visibleAttributes = mutableMapOf<Int, VariationAttribute>()
        // Attributes whose visible flag is true or null are kept. visibleAttributes is filled from
        // attributesByPosition on every pass, so after the loop it holds every kept attribute.
        productAttributes?.forEach { attribute ->
            if (attribute.visible == true || attribute.visible == null) {
                attributesByPosition[attribute.position] = attribute
            }
            val keys = attributesByPosition.keys.toList()
            keys.forEach { key -> visibleAttributes[key] = attributesByPosition[key]!! }
            println(visibleAttributes)
        }
        // Both views slide in over 500 ms while rising from 200 px below. In right-to-left layouts
        // they come in from the left (-150 to 0), otherwise from the right (200 to 2).
        if (SessionInfo.isRtl()) {
            val slideRight =
                TranslateAnimation(-150f, 0f, 200f, 2F)
            slideRight.duration = 500L
            clProductDetails.startAnimation(slideRight)

            val imageSlideRight =
                TranslateAnimation(-150f, 0f, 200f, 2F)
            imageSlideRight.duration = 500L
            ivProduct.startAnimation(imageSlideRight)
        } else {
            val slideRight =
                TranslateAnimation(200f, 2f, 200f, 2F)
            slideRight.duration = 500L
            clProductDetails.startAnimation(slideRight)

            val imageSlideRight =
                TranslateAnimation(200f, 2f, 200f, 2F)
            imageSlideRight.duration = 500L
            ivProduct.startAnimation(imageSlideRight)

        }
        // Copies the kept attributes in the iteration order of visibleAttributes; that order sets
        // the row order and the index that selectedOptions uses.
        visibleAttributes.values.forEach { attributes.add(it) }

        // Renumbers positions to 0..n-1 so that the attributeIndex the adapter reports, an
        // attribute's position and its slot in selectedOptions all agree.
        attributes.forEachIndexed { index, attribute ->
            attributes[index].position = index

        }
        // Each option starts unavailable and only the first attribute is enabled.
        // handleProductsVariations marks the first attribute's stocked options, and each choice
        // then opens the next attribute.
        attributes.forEachIndexed { index, variationAttribute ->
            attributes[index].availability = hashMapOf()
            attributes[index].isEnabled = index == 0
            variationAttribute.options?.forEach { option ->
                attributes[index].availability[option] = false
            }
        }
        // With attributes Color and Storage, the summary starts as the choose string plus Color, a
        // comma, then the choose string plus Storage.
        for (attribute in attributes) {
            optionLabels.add("${activity?.getString(R.string.choose)} ${attribute.name}")
        }

        tvSelectedVariations.text = optionLabels.joinToString(",")

        bindSellingProduct()

        tvBack.setOnClickListener(::onBackClicked)
        // Starts with the cart controls greyed, since no variation has been chosen yet.
        disableCartViews()

        // Passes the full argument list, hidden attributes included, unlike
        // onVariationDetailsRequested, which uses only the visible attributes.
        ivProduct.setOnClickListener {
            onImageClicked(productAttributes, it)
        }


        llAddToCart.setOnClickListener(::onAddToCartClicked)
        ivCart.setOnClickListener(::onCartClicked)

        tvBuyWithPlan.setOnClickListener(::onDiscountInfoClicked)
    }

    private fun onBackClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        activity?.onBackPressed()
    }

    /**
     * Sets quantity back to 1 for a newly completed variation: decrement off with the plain minus
     * icon, increment on.
     */
    private fun resetQuantityViews() {
        quantity = 1
        tvQuantity.text = quantity.toString()
        tvDecrement.isEnabled = false
        tvDecrement.setBackground(resources.getDrawable(R.drawable.ic_minus))
        ivIncrement.isEnabled = true
    }

    // Greys out the quantity and add-to-cart controls until a full variation is chosen
    private fun disableCartViews() {
        // Only colours, texts and icons change here. Enabled flags and click listeners keep
        // whatever was set for an earlier variation.
        quantity = 1
        tvQuantity.text = quantity.toString()
        tvQuantityTitle.setTextColor(resources.getColor(R.color.button_disabled))
        tvStockStatus.setTextColor(resources.getColor(R.color.button_disabled))
        tvQuantity.setTextColor(resources.getColor(R.color.button_disabled))
        tvDecrement.setBackground(resources.getDrawable(R.drawable.ic_minus))
        ivIncrement.setBackground(resources.getDrawable(R.drawable.ic_plus))
        tvStockStatus.text = getString(R.string.choose_quatity_sub_text)
        llAddToCart.setBackgroundResource(R.drawable.rounded_corners_disabled_bg)
        tvAddToCart.setTextColor(resources.getColor(R.color.dashboard_work_color))
        ivAddToCart.setImageResource(R.drawable.ic_cart_gray)
    }


    /**
     * Fills the header from sellingProduct and takes one of two price layouts, depending on
     * whether discount is a non-empty, non-zero number.
     */
    private fun bindSellingProduct() {
        if (this::sellingProduct.isInitialized) {
            val product = sellingProduct
            tvVat.text = resources.getString(R.string.vat)
            when {
                // Discounted layout: the manufacturer goes into the name line, the starting price
                // is struck through and effectivePrice is shown. A negative discount also takes
                // this branch.
                product.discount.isNotEmpty() && product.discount.toDouble() != 0.0 -> {
                    tvProductName.text =
                        "${product.deviceManufacturer} ${product.title}"

                    llSalesPrice.hide()
                    tvManufacturer.hide()
                    llDiscountedPrice.show()

                    tvOriginalPrice.text =
                        product.startingPriceStr
                    tvOriginalPrice.paintFlags =
                        Paint.STRIKE_THRU_TEXT_FLAG
                    tvDiscountedPrice.text = String.format(
                        getString(R.string.device_price),
                        product.effectivePrice
                    )
                }
                else -> {
                    llSalesPrice.show()
                    llDiscountedPrice.hide()
                    tvManufacturer.show()
                    tvProductName.text = product.title
                    tvManufacturer.text = product.deviceManufacturer
                    // Before a variation is complete, the plain layout shows the starting price
                    // from the ESHOP_PRICE argument; the sales price view is replaced with the
                    // variation's own price once a full selection matches.
                    tvSalesPrice.text =
                        String.format(getString(R.string.starting_sar), eshopPrice)
                    tvSalesPrice
                        .setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.neqaty_hint_text_color
                            )
                        )
                }
            }
            when {
                product.discount.isNotEmpty() -> {
                    if (product.discount.toDouble() > 0) {
                        // Subtracting twice the value negates it: a discount of 15 shows as "-15
                        // %". Zero, negative or empty discounts hide the badge.
                        tvOfferPercentage.text =
                            (product.discount.toDouble() - 2 * product.discount.toDouble()).toInt()
                                .toString() + " " + "%"
                    } else tvOfferPercentage.hide()
                }
                else -> tvOfferPercentage.hide()
            }
            // The image request carries the authorization header from NetworkConfig; without an
            // image path the view keeps whatever it had.
            if (product.imagePath.isNotEmpty()) {
                val headers = hashMapOf<String, String>()
                headers["Authorization"] = NetworkConfig.getAuthorizationHeader()
                val url = NetworkConfig.getImageBaseUrl() + product.imagePath
                // imgUrl is set only when the product has an image path, else it stays empty; the
                // details sheets read it.
                imgUrl = url
                ivProduct.loadImageWithHeaders(url, R.drawable.ic_default_device, headers)
            }
        }
    }

    /**
     * Opens a separate VariationDetailsSheet for each attribute that has option details. It needs
     * the variations loaded, and passes an empty imgUrl when the product has no image.
     */
    private fun onImageClicked(productAttributes: ArrayList<VariationAttribute>?, @Suppress("UNUSED_PARAMETER") view: View) {
        productAttributes?.forEach {
            if (!it.optionDetails.isNullOrEmpty()) {
                VariationDetailsSheet(
                    requireActivity(),
                    variations!!,
                    it.optionDetails,
                    it.options,
                    imgUrl
                ).show()
            }
        }
    }

    /**
     * The view and position are ignored: every visible attribute with option details gets its own
     * sheet, as on an image tap.
     */
    override fun onVariationDetailsRequested(@Suppress("UNUSED_PARAMETER") view: View, @Suppress("UNUSED_PARAMETER") position: Int) {
        attributes.forEach {
            if (!it.optionDetails.isNullOrEmpty()) {
                VariationDetailsSheet(
                    requireActivity(),
                    variations!!,
                    it.optionDetails,
                    it.options,
                    imgUrl
                ).show()
            }
        }
    }

    /**
     * Rebuilds the selection after the option at selectedIndex of the attribute at attributeIndex
     * is picked. It trims later choices, records the new one, redraws the summary, works out which
     * options of the next attribute have stock, and enables the cart controls when a full match is
     * found.
     */
    override fun onVariationOptionSelected(
        @Suppress("UNUSED_PARAMETER") view: View,
        selectedIndex: Int,
        attributeIndex: Int
    ) {
        disableCartViews()
        // A new choice undoes the complete selection until one is made again.
        selectedVariationId = -1
        // Position of the attribute that the choice unlocks. With three attributes and
        // attributeIndex 1, allowProceed is 2, so attributes 0 to 2 become enabled.
        val allowProceed = attributeIndex + 1
        // Choosing an earlier attribute again drops its old choice and all later ones. For
        // example, [Black, 128GB] becomes [Black] when attribute 1 is chosen again, and every
        // option of later attributes is marked unavailable again.
        if (selectedOptions.size >= allowProceed && attributeIndex != 0) {
            selectedOptions.subList(attributeIndex, selectedOptions.size).clear()
            attributes.forEachIndexed { index, _ ->
                if (index > attributeIndex) {
                    attributes[index].options
                        ?.forEach { attributes[index].availability[it] = false }
                }
            }
        } else if (selectedOptions.size != 0 && attributeIndex == 0 ) {
            attributes.forEachIndexed { index, _ ->
                if (index != attributeIndex) {
                    attributes[index].options
                        ?.forEach { attributes[index].availability[it] = false }
                }
            }
            selectedOptions.clear()
        }
        var nextAttributeId = -1
        // The summary text is rebuilt on every pass, so the text from the last pass is what stays
        // on screen. By that pass the new choice has been added.
        attributes.forEachIndexed { index, attributeItem ->

            attributeItem.isEnabled = index <= allowProceed

            if (attributeItem.position == attributeIndex)
                attributeItem.options?.get(selectedIndex)?.let { selectedOptions.add(it) }


            // Prompts are kept only for attributes not yet chosen. With three labels and [Black]
            // chosen, range is 1 until 3, so the summary reads Black in black, a comma, then the
            // two remaining prompts.
            val range = selectedOptions.size until optionLabels.size
            val promptLabels =
                optionLabels.foldIndexed(ArrayList()) { i: Int, acc: ArrayList<String?>, s: String? ->
                    if (i in range) acc.add(s)
                    acc
                }.toList()

            val labelSequenceValue = selectedOptions.joinToString(",")
            val optionsSequenceValue = promptLabels.joinToString(",")
            val initialSequence = SpannableString(labelSequenceValue)


            val blackSpan = ForegroundColorSpan(Color.BLACK)
            initialSequence.setSpan(blackSpan, 0, labelSequenceValue.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // When every attribute is chosen the prompt list is empty, so the separating comma is
            // left out.
            if (selectedOptions.size == attributes.size) {
                tvSelectedVariations.text = TextUtils.concat(
                    initialSequence,
                    optionsSequenceValue
                )
            } else {
                tvSelectedVariations.text = TextUtils.concat(
                    initialSequence,
                    ",",
                    optionsSequenceValue
                )
            }

            // Keeps the id of the attribute that comes next, if any, so the variation scan can
            // read each variation's option for it.
            if (attributeItem.position == allowProceed && allowProceed < attributes.size) {
                nextAttributeId = attributeItem.id
            }
        }

        // A variation counts as matching when its option values include every chosen value. The
        // comparison is on option text only, not on attribute id.
        variations!!.forEach { variation ->
            var matched = 0
            var nextOptionLabel: String? = null
            variation.attributes.forEachIndexed { _, variationAttribute ->
                if (variationAttribute.id == nextAttributeId) {
                    nextOptionLabel = variationAttribute.option
                }
                selectedOptions.forEach { selected ->
                    if (variationAttribute.option == selected) {
                        matched++
                    }
                }
                // When the option just chosen has a non-empty hex_option, the product image is
                // swapped for that variation's picture.
                if (variationAttribute.option == selectedOptions[attributeIndex]
                    && variationAttribute.hex_option.isNotEmpty()
                ) {
                    ivProduct.loadImage(variation.image.src, R.drawable.ic_default_device)

                }
            }
            // A next-attribute option is marked available only when some variation matching the
            // choices so far manages stock and has at least one unit.
            if (matched == selectedOptions.size && allowProceed < attributes.size && variation.manageStock &&
                (variation.stockQuantity ?: 0) > 0
            ) {
                attributes[allowProceed].availability[nextOptionLabel!!] = true
            }
            // A full match needs as many matches as there are attributes and a stock-managed
            // variation. This is the only place selectedVariationId and the plan button are
            // enabled.
            if (matched == selectedOptions.size && variation.manageStock && matched == attributes.size) {
                tvQuantityTitle.setTextColor(resources.getColor(R.color.norrifen_black_label))
                tvStockStatus.setTextColor(resources.getColor(R.color.norrifen_black_label))
                tvQuantity.setTextColor(resources.getColor(R.color.norrifen_black_label))

                selectedVariationId = variation.id
                resetQuantityViews()
                tvBuyWithPlan.isEnabled = true
                tvBuyWithPlan.alpha = 1.0F
                tvBuyWithPlanTitle.setTextColor(resources.getColor(R.color.norrifen_black_label))
                tvSalesPrice.text =
                    String.format(getString(R.string.device_price), variation.eShopPrice)
                tvDiscountedPrice.text =
                    String.format(getString(R.string.device_price), variation.eShopPrice)
                ivIncrement.isEnabled = true
                // Stock of 6 or more shows the in-stock text. For 3 it shows only, 3 and left,
                // followed by an exclamation mark.
                val stockQuantity = variation.stockQuantity ?: 0
                if (stockQuantity > 0) {
                    tvStockStatus.text =
                        if (stockQuantity >= 6) resources.getString(R.string.in_Stock) else {
                            "${resources.getString(R.string.only)} ${stockQuantity} ${
                                resources.getString(R.string.left)
                            }!"
                        }
                    quantity = 1
                    // The plus icon turns active only when stock is above the quantity of 1. The
                    // listeners bind this variation's stock, so later taps use it until another
                    // full match binds them again.
                    ivIncrement
                        .apply {
                            if (quantity < stockQuantity) {
                                setBackground(resources.getDrawable(R.drawable.ic_plus_increment))
                            }
                            llAddToCart.setBackgroundResource(R.drawable.rounded_corner_blue)
                            tvAddToCart.setTextColor(resources.getColor(R.color.norrifen_white))
                            ivAddToCart.setImageResource(R.drawable.ic_cart_white)
                            setOnClickListener { onIncrementQuantity(stockQuantity, variation, it) }
                        }
                    tvDecrement.setOnClickListener { onDecrementQuantity(variation, it) }
                }
            }
        }
        // Redraws the rows from the unlocked attribute onward so their enabled flags and
        // availability show.
        for (position in allowProceed..attributes.size) {
            productVariationAdapter.notifyItemChanged(position)
        }

        // Scroll so that the attribute just chosen stays in view
        with(rvProductVariations) {
            // Offsets by the child at attributeIndex among the list's laid-out children. Posting
            // defers the scroll until the scroll view's queued work runs.
            val targetPosition =
                this.y + this.getChildAt(attributeIndex).y
            scrollView.post { scrollToY(targetPosition) }
        }
    }

    /**
     * Raises quantity by one up to stockQuantity. With stock 3, taps go 1 to 2 to 3, and at 3 the
     * plus is disabled; for stock of 6 or more the limit message is shown instead.
     */
    private fun onIncrementQuantity(
        stockQuantity: Int,
        variation: VariationResponse,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        if (stockQuantity >= 6) {
            tvStockStatus.text =
                resources.getString(R.string.in_Stock)
        } else {
            tvStockStatus.text =
                resources.getString(R.string.only) + " " + stockQuantity + " " + resources.getString(
                    R.string.left
                ) + "!"
        }
        if (quantity < stockQuantity) {
            quantity += 1
            tvQuantity.text = quantity.toString()
            if (quantity == stockQuantity) {
                ivIncrement.isEnabled = false
                ivIncrement.setBackground(resources.getDrawable(R.drawable.ic_plus))
                if (stockQuantity >= 6) {
                    tvStockStatus.text =
                        getString(R.string.maximum_limit, variation.stockQuantity)
                }
            } else {
                ivIncrement.isEnabled = true
                ivIncrement.setBackground(resources.getDrawable(R.drawable.ic_plus_increment))
            }
            tvDecrement.isEnabled = true
            tvDecrement.setBackground(resources.getDrawable(R.drawable.ic_minus_blue))
        }
    }
    /**
     * Lowers quantity by one, never below 1. At 1 it only restyles: the minus is disabled and the
     * plus re-enabled.
     */
    private fun onDecrementQuantity(variation: VariationResponse, @Suppress("UNUSED_PARAMETER") view: View) {
        val stockQuantity = variation.stockQuantity ?: 0
        if (stockQuantity >= 6) {
            tvStockStatus.text =
                resources.getString(R.string.in_Stock)
        } else {
            tvStockStatus.text =
                resources.getString(R.string.only) + " " + stockQuantity + " " + resources.getString(
                    R.string.left
                ) + "!"
        }
        if (quantity == 1) {
            tvDecrement.isEnabled = false
            tvDecrement
                .setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_minus
                    )
                )
            ivIncrement.isEnabled = true
            ivIncrement
                .setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_plus_increment
                    )
                )
        }
        else {
            quantity -= 1
            tvQuantity.text = quantity.toString()
            if (quantity == 1) {
                tvDecrement.isEnabled = false
                tvDecrement
                    .setBackground(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_minus
                        )
                    )
            } else {
                tvDecrement.isEnabled = true
                tvDecrement
                    .setBackground(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_minus_blue
                        )
                    )
            }
            ivIncrement.isEnabled = true
            ivIncrement
                .setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_plus_increment
                    )
                )
        }
    }
    private fun scrollToY(y: Float) {
        scrollView.scrollTo(0, y.toInt())
    }
    private fun onCartClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        openCart()
    }
    /**
     * A quantity above 1 first shows the per-item discount dialog; a single item goes straight to
     * loading subsidy plans, which handleSubsidyResponse turns into the plan sheet.
     */
    private fun onDiscountInfoClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        if ((tvQuantity.text.toString()
                .toInt()) > 1
        ) {
            DiscountInfoDialog(
                requireContext(),
                getString(R.string.discount_per_item),
                getString(R.string.discount_per_item_discription),
                getString(R.string.continue_to_discount),
                getString(R.string.btn_cancel),
                this
            ).show()
        } else {
            showLoading()
            planViewModel.getSubsidyPlans()
        }
    }
    /**
     * Acts only after a full match (id above 0). It sends the plain cart request with no plan
     * metadata, using the quantity shown on screen.
     */
    private fun onAddToCartClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        if (selectedVariationId > 0) {
            showLoading()
            productIdValue?.let {
                PlanCheckSheetData(
                    it.toString(),
                    tvQuantity.text.toString().toInt(),
                    selectedVariationId.toString(),
                    null
                )
            }?.let { planViewModel.addItem(it, cartKey) }

        }
    }
    private fun fetchOAuthToken() {
        showLoading()
        oAuthViewModel.getOAuthToken()
    }
    private fun fetchProductVariations() {
        productViewModel.getProductVariations(productIdValue.toString(), sessionProvider().getLanguage(), 100)
    }
    /**
     * Marks a first-attribute option available when a stock-managed variation with stock above
     * zero offers it. It needs at least one visible attribute, and the adapter is created only
     * here, after which option callbacks can arrive.
     */
    private fun handleProductsVariations(list: List<VariationResponse>?) {
        hideLoading()
        variations = list
        list!!.forEach { variation ->
            variation.attributes.forEach { variationAttribute ->
                if ((variationAttribute.id == attributes[0].id)) {
                    if (variation.manageStock && (variation.stockQuantity ?: 0) > 0) {
                        attributes[0].availability[variationAttribute.option] = true
                    }
                }
            }
        }
        productVariationAdapter = ProductVariationAdapter(
            attributes,
            this,this
        )
        rvProductVariations.adapter = productVariationAdapter
    }
    /**
     * The cart key is written back to preferences only when the fragment is still attached to an
     * activity.
     */
    private fun handleAddItemResponse(@Suppress("UNUSED_PARAMETER") response: AddItemResponse?) {
        if (activity != null) {
            AppPreferences.getInstance()
                .putStringValue("CART_KEY", cartKey)
        }
        hideLoading()
        val fragmentManager: FragmentManager = (context as BaseActivity).supportFragmentManager
        // Pops every back-stack entry of the activity's fragment manager, then passes the product
        // title and image URL to the host.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val url = NetworkConfig.getImageBaseUrl() + sellingProduct.imagePath
        (activity as EShopBuyDeviceActivity).onItemAddedToCart(sellingProduct.title, url)
    }
    /**
     * The final plan sheet gets the plan, product, displayed quantity, variation, cart key and the
     * stored terms; onCartConfirmed later adds the stored metadata.
     */
    private fun handleItemMeta(response: ItemMetaResponse?) {
        itemMetaResponse = response
        hideLoading()
        addPlanToCartBottomSheet = AddPlanToCartSheet(
            requireContext(),
            planSelected,
            productIdValue,
            tvQuantity.text.toString()
                .toInt(),
            selectedVariationId,
            cartKey,
            termsAndConditions,
            this
        )
        addPlanToCartBottomSheet.show()

    }
    /**
     * Refills planNames and planIds in the same order, so index i in one matches index i in the
     * other. The lists are then copied into new lists before they go to PlanSelectionSheet.
     */
    private fun handleSubsidyResponse(response: SubsidySuccessResponse?) {
        hideLoading()
        planNames.clear()
        planIds.clear()
        subsidyResponse = response
        subsidyResponse?.data?.let { data ->
            data.listOfSubsidy?.forEach { plan ->
                planNames.add(plan.planName)
                planIds.add(plan.id)
                termsAndConditions = plan.termsConditions
            }
        }
        planNames = ArrayList(planNames.toList())
        planIds = ArrayList(planIds.toList())

        planSelectionBottomSheetFragment = PlanSelectionSheet(
            requireContext(),
            "",
            productIdValue,
            tvQuantity.text.toString()
                .toInt(),
            selectedVariationId,
            cartKey,
            planNames, planIds,
            this
        )

        planSelectionBottomSheetFragment.show()
    }
    /**
     * Stores the chosen plan and offer id for the later steps, then opens the number sheet with
     * the values that PlanSelectionSheet passes through.
     */
    override fun onPlanSelected(
        context: Context,
        selectedPlan: String,
        productId: Int?,
        itemQuantity: Int,
        selectedVariation: Int,
        cartKey: String,
        offerID: String
    ) {
        planSelected = selectedPlan
        selectedOfferID = offerID
        planCheckNumberFragmentBottomSheet = PlanCheckNumberSheet(
            context, selectedPlan, productId, itemQuantity,
            selectedVariation, cartKey, offerID, this
        )
        planCheckNumberFragmentBottomSheet.show()
    }
    /**
     * Sends the eligibility check only when productId is not null; the cart key is read from
     * preferences, where onViewCreated has already saved it.
     */
    override fun onPlanNumberConfirmed(
        selectedValue: String,
        productId: Int?,
        itemQuantity: Int,
        selectedVariation: Int,
        cartKey: String,
        mobileNumber: String,
        offerID: String
    ) {
        productId?.let {
            PlanCheckRequest(
                mobileNumber,
                offerID.toInt(),
                it,
                selectedVariation,
                AppPreferences.getInstance().getStringValue("CART_KEY", "")
            )
        }?.let { request ->
            showLoading()
            planViewModel.checkEligibility(sessionProvider().getLanguage().name.lowercase(), request)
        }
    }
    /**
     * The eligible sheet opens only when the response carries a mobile number, and that number is
     * kept for the item-meta request. The loading indicator is hidden either way.
     */
    private fun handleEligibleVerify(response: EligibilityCheckSuccessResponse?) {
        eligibilityResponse = response
        if (!response?.mobileNumber.isNullOrEmpty()) {
            selectedMobileNumber = eligibilityResponse?.mobileNumber ?: ""
            planEligibleFragmentBottomSheet = PlanEligibleSheet(
                requireContext(),
                planSelected,
                productIdValue,
                tvQuantity.text.toString()
                    .toInt(),
                selectedVariationId,
                cartKey,
                this,
                this
            )
            planEligibleFragmentBottomSheet.show()
        }
        hideLoading()
    }
    /**
     * Builds the OTP validation only when both the product id and the eligibility response's
     * number exist; handleValidateOtp continues the flow.
     */
    override fun onPlanSubmitted(
        selectedPlan: String,
        productId: Int?,
        itemQuantity: Int,
        selectedVariation: Int,
        cartKey: String,
        otp: Int
    ) {
        val request = productId?.let { id ->
            val mobileNumber = eligibilityResponse?.mobileNumber
            if (mobileNumber != null) {
                ValidateOtpRequest(
                    selectedOfferID.toInt(),
                    otp,
                    mobileNumber,
                    id
                )
            } else null
        }
        showLoading()
        request?.let { planViewModel.validateOtp(sessionProvider().getLanguage().name.lowercase(), it) }
    }

    /**
     * Sends an OTP to the number from the eligibility response for the stored offer;
     * handleResendOtp only stores the reply.
     */
    override fun onPlanCheckConfirmed(selectedPlan: String, productId: Int?) {
        val request = productId?.let { id ->
            val mobileNumber = eligibilityResponse?.mobileNumber
            if (mobileNumber != null) {
                PlanSubmitRequest(
                    selectedOfferID.toInt(),
                    mobileNumber,
                    id
                )
            } else null
        }
        showLoading()
        request?.let { planViewModel.sendOtp(sessionProvider().getLanguage().name.lowercase(), it) }
    }
    /**
     * A server error whose code equals the offers_not_eligible string gets a dialog naming the
     * plan in place of xx. Other server errors show their message in a bottom sheet, and other
     * failures go to processFailure.
     */
    private fun handleFailure(failure: Failure?) {
        hideLoading()
        when (failure) {
            is Failure.ServerError -> {
                if (failure.errorCode == getString(R.string.offers_not_eligible)) {
                    launch {
                        // Declared before it is assigned so that the listener object can refer to
                        // the dialog and dismiss it.
                        lateinit var oneActionDialog: MessageDialog
                        oneActionDialog = MessageDialog(
                            requireContext(),
                            getString(R.string.number_not_eligible),
                            getString(R.string.plan_eligible_discription).
                            replace("xx", planSelected),
                            getString(R.string.btn_close).uppercase(),
                            object : MessageDialog.PositiveActionListener {
                                // Closing also dismisses the plan selection and number sheets, so
                                // both must have been created by then.
                                override fun onPositiveAction() {
                                    oneActionDialog.dismiss()
                                    planSelectionBottomSheetFragment.dismiss()
                                    planCheckNumberFragmentBottomSheet.dismiss()
                                }
                            }
                        )
                        oneActionDialog.show()
                    }
                } else {
                    launch {
                        showOneActionBottomSheet(
                            getString(R.string.that_didnt_work),
                            failure.errorMessage,
                            R.string.btn_close,
                            object : BottomSheetOneAction.ActionListener {
                                override fun onAction(sheet: BottomSheetDialogFragment) {
                                    sheet.dismiss()
                                }
                            }
                        )
                    }
                }
            }
            else -> processFailure(failure)
        }

    }
    private fun handleValidateOtp(response: ValidateOtpSuccessResponse?) {
        validateOtpResponse = response
        // Only a valid OTP moves on; the loading indicator is hidden when the item metadata
        // arrives, or at once for a code that is not valid.
        if (validateOtpResponse?.valid == true) {
            planViewModel.getItemMeta(
                selectedOfferID,
                selectedMobileNumber,
                productIdValue.toString()
            )
        } else {
            hideLoading()
        }
    }

    /**
     * Adds the item with the plan's metadata and offer, then dismisses all four plan sheets; each
     * lateinit sheet must already exist, or the dismiss throws.
     */
    override fun onCartConfirmed(productId: Int?, itemQuantity: Int, selectedVariation: Int, cartKey: String) {
        if (selectedVariation > 0) {
            showLoading()
            val request = productId?.let {
                PlanCheckSheetData(
                    it.toString(),
                    itemQuantity,
                    selectedVariation.toString(),
                    itemMetaResponse?.meta,
                    itemMetaResponse?.offer
                )
            }
            request?.let {
                planViewModel.addItem(it, cartKey)
                addPlanToCartBottomSheet.dismiss()
                planEligibleFragmentBottomSheet.dismiss()
                planCheckNumberFragmentBottomSheet.dismiss()
                planSelectionBottomSheetFragment.dismiss()
            }
        }
    }
    private fun handleResendOtp(response: OtpSuccessResponse?) {
        hideLoading()
        otpResponse = response
    }
    /**
     * Only a non-empty token is stored and leads to the variations request; any other reply leaves
     * the loading indicator on.
     */
    private fun handleOAuthToken(response: EShopOAuthResponse?) {
        if (response?.accessToken?.isNotEmpty() == true) {
            NetworkConfig.setAccessToken(response?.accessToken)
            fetchProductVariations()
        }
    }

    override fun onQuantityChanged() {
        tvQuantity.text = quantity.toString()
    }

    /**
     * Sets quantity back to 1. The plus is re-enabled if any loaded variation, not just the
     * selected one, has stock above 1.
     */
    override fun onQuantityReset() {
        quantity = 1
        tvQuantity.text = quantity.toString()
        variations?.forEach {
            if (quantity < (it.stockQuantity ?: 0)) {
                ivIncrement.setBackground(resources.getDrawable(R.drawable.ic_plus_increment))
                tvDecrement.setBackground(resources.getDrawable(R.drawable.ic_minus))
                ivIncrement.isEnabled = true
            }
        }
    }

    companion object {
        /**
         * Packs the arguments that onViewCreated reads back under the same keys.
         */
        fun newInstance(
            productId: Int,
            sellingProduct: SellingProduct,
            attributes: List<VariationAttribute>,
            eshopPrice: Double?
        ): ProductVariationFragment {
            val bundle = Bundle()
            bundle.putInt("PRODUCT_ID", productId)
            bundle.putParcelable("PRODUCT", sellingProduct)
            bundle.putParcelableArrayList(
                "PRODUCT_ATTRIBUTES",
                attributes.toArrayList()
            )
            // A null price is stored as 0.0, which the starting-price text then shows.
            bundle.putDouble("ESHOP_PRICE", eshopPrice ?: 0.0)
            return ProductVariationFragment().apply { arguments = bundle }
        }
    }
}
