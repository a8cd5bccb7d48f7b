/*
 * Collects a bill-payment or recharge amount, validates it and sends the payment flow on to the
 * next screen. The shared paymentRequest decides which texts are shown, which analytics category
 * is tracked and whether prepaid special recharge offers come from the catalog. onCreate registers
 * the offer and catalog observers before any view exists. onViewCreated wires the listeners, sets
 * the texts and starts catalog loading unless the user came from the shop. The catalog result is
 * parsed into offer rows for the list, and onPayNext checks the typed amount before storing it in
 * paymentRequest.
 */
package com.norrifen.activity.features.payment.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.util.AnalyticsCategory
import com.norrifen.activity.core.util.AnalyticsEvent
import com.norrifen.activity.core.util.AnalyticsTracker
import com.norrifen.activity.core.util.RechargeConfig
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.features.bundles.model.CustomerType
import com.norrifen.activity.domain.payment.viewmodel.RechargeViewModel
import com.norrifen.activity.features.shop.viewmodel.CatalogViewModel
import com.norrifen.activity.domain.offers.model.Offer
import com.norrifen.activity.domain.offers.viewmodel.OffersViewModel
import com.norrifen.activity.features.payment.data.remote.response.SpecialRechargeOfferResponse
import com.norrifen.activity.features.payment.data.remote.response.SpecialRechargeTransformedResponse
import com.norrifen.activity.features.payment.norrifenView.PaymentFlowBaseFragment
import com.norrifen.activity.features.shop.data.remote.response.CatalogResponse
import com.norrifen.activity.features.shop.shopleveltwo.view.RechargeNodeId
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class EnterAmountManuallayFragment : PaymentFlowBaseFragment() {

    private val offersViewModel: OffersViewModel by viewModel()

    private val catalogViewModel: CatalogViewModel by viewModel()

    private val rechargeViewModel: RechargeViewModel by viewModel()

    /**
     * Assigned only in handelCatalog when there is at least one offer row, so reading it on any
     * other path throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SpecialOffersAdapter

    /**
     * These getters call requireView() and findViewById on every access, so they work only while
     * the fragment has a view; outside that window requireView() throws IllegalStateException.
     */
    private val mAmount_et get() = requireView().findViewById<EditText>(R.id.mAmount_et)
    private val btnPayNext get() = requireView().findViewById<Button>(R.id.btnPayNext)
    private val mInvalid_tv get() = requireView().findViewById<TextView>(R.id.mInvalid_tv)
    private val mAmount_rl get() = requireView().findViewById<View>(R.id.mAmount_rl)
    private val txtSpecialOffers get() = requireView().findViewById<TextView>(R.id.txtSpecialOffers)
    private val txtDisclaimer get() = requireView().findViewById<View>(R.id.txtDisclaimer)
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val txtHeader get() = requireView().findViewById<TextView>(R.id.txtHeader)
    private val txtTitle get() = requireView().findViewById<TextView>(R.id.txtTitle)
    private val txtHint get() = requireView().findViewById<TextView>(R.id.txtHint)

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_enter_amount_manually
    }

    private fun setupListeners() {
        // pay amount listener
        mAmount_et.addTextChangedListener(object : TextWatcher {
            // Limits the field to a single decimal point by swapping the key listener.
            // Locale.ENGLISH gives '.', so "12." allows only digits from then on, and deleting the
            // '.' allows "0123456789." again.
            override fun afterTextChanged(s: Editable?) {
                val symbols = (NumberFormat.getInstance(Locale.ENGLISH) as DecimalFormat).decimalFormatSymbols
                val decimalSeparator = symbols.decimalSeparator.toString()
                if (s.toString().contains(decimalSeparator)) {
                    mAmount_et.keyListener = DigitsKeyListener.getInstance("0123456789")
                } else {
                    mAmount_et.keyListener = DigitsKeyListener.getInstance("0123456789" + decimalSeparator)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // setText("") re-enters this watcher with empty text and lands in the blank branch, so
            // the button stays disabled. Any other non-blank text clears the error state that
            // onPayNext may have shown.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().startsWith("..")) {
                    mAmount_et.setText("")
                    btnPayNext.isEnabled = false

                } else {
                    if (mAmount_et.text.toString().trim().isBlank()) {
                        btnPayNext.isEnabled = false
                    } else {
                        mInvalid_tv.visibility = View.INVISIBLE
                        // context!! throws if the fragment is detached when the text changes.
                        mAmount_rl.background = ContextCompat.getDrawable(context!!, R.drawable.shape_edittext_focus)
                        btnPayNext.isEnabled = true
                    }
                }
            }

        })
        // Returning true consumes every editor action, not just IME_ACTION_NEXT, so other IME
        // actions do nothing here.
        mAmount_et.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                onPayNext()
            }
            true

        }
        btnPayNext.setOnClickListener {
            onPayNext()
        }

        // tapping the special offers title does nothing
        txtSpecialOffers.setOnClickListener {
        }
    }

    /**
     * Renders only for prepaid lines whose technology is not "FTTH"; for every other type only the
     * loading indicator is hidden.
     */
    private fun handelCatalog(catalogResponse: CatalogResponse?) {
        hideLoading()
        if (paymentRequest.customerType == CustomerType.PREPAID) {
            if (paymentRequest.technology != "FTTH") {
                val divider = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
                val drawable = ContextCompat.getDrawable(context!!, R.drawable.list_item_divider)!!
                divider.setDrawable(drawable)
                val list = parseSpecialOffers(catalogResponse)
                // parseSpecialOffers always puts a header row at index 0, so size > 1 means at
                // least one real offer row. A list holding only the header hides the whole offers
                // section.
                if (list.isNotEmpty()&&list.size>1){
                    txtSpecialOffers.visibility = View.VISIBLE
                    txtDisclaimer.visibility = View.VISIBLE
                    recyclerView.visibility = View.VISIBLE
                    adapter = SpecialOffersAdapter(list)
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.addItemDecoration(divider)
                    recyclerView.adapter = adapter
                }else{
                    txtSpecialOffers.visibility = View.GONE
                    txtDisclaimer.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                }
            }
        }

    }

    /**
     * A null list is ignored. A non-empty list opens the offers screen, but only while an activity
     * is attached. An empty list shows the combined "no offers" message.
     */
    private fun handelOffers(list: ArrayList<Offer>?) {
        hideLoading()
        list?.let {
            if (list.isNotEmpty()) {
                activity?.let {
                    navigator.showOffers(it, list)
                }
            } else {
                showMessage(getString(R.string.no_new_offers_today) + "\n\n" + getString(R.string.why_dont_you_explore_the_store_instead))
            }
        }
    }

    private fun updateTexts() {
        // Branches on the customerTypeName string, while onViewCreated and handelCatalog branch on
        // the customerType enum.
        when (paymentRequest.customerTypeName) {
            CustomerType.POSTPAID.value -> {
                txtHeader.text = getString(R.string.enter_amount)
                // msisdnInfo?.msisdn!! throws NullPointerException when the postpaid request
                // carries no number. The prepaid branch has the same precondition.
                txtTitle.text = String.format(getString(R.string.pay_for_postpaid_line), paymentRequest.msisdnInfo?.msisdn!!)
                txtHint.text = getString(R.string.amount_to_pay)
                btnPayNext.text = getString(R.string.pay)
                txtSpecialOffers.visibility = View.GONE
            }
            CustomerType.PREPAID.value -> {
                txtHeader.text = getString(R.string.recharge_amount)
                txtTitle.text = getString(R.string.pay_for_prepaid_line_title)
                val rechargeNumber = paymentRequest.msisdnInfo?.msisdn!!
                // The prepaid number is handed to rechargeViewModel here, so it is set before the
                // user can press next.
                rechargeViewModel.setRechargeNumber(rechargeNumber)
                txtHint.text = getString(R.string.amount_to_recharge)
                btnPayNext.text = getString(R.string.next)
                txtSpecialOffers.text = getString(R.string.special_recharge_offers) +" "+RechargeConfig.suffix()
            }
            else -> {
                txtHeader.text = getString(R.string.recharge_amount)
                // Customer types other than prepaid and postpaid get the allowed range and
                // currency from RechargeConfig in the title.
                txtTitle.text = getString(R.string.enter_the_amount_you_wish_to_recharge) + " " + RechargeConfig.range() + " " + RechargeConfig.currency()
                txtHint.text = getString(R.string.amount_to_recharge)
                btnPayNext.text = getString(R.string.next)
            }
        }
    }

    /**
     * Takes the dropdownList JSON from the first attribute of the first content of the catalog
     * child whose nodeId is RECHARGE_SERVICES_PREPAID1, then parses it with Gson. If any link in
     * that chain is null, Gson gets null and returns null, and only the empty header row comes
     * back. An empty content or attributes list makes get(0) throw.
     */
    private fun parseSpecialOffers(catalogResponse: CatalogResponse?): ArrayList<SpecialRechargeTransformedResponse> {
        val list = ArrayList<SpecialRechargeTransformedResponse>()
        val specialOfferResponse = catalogResponse?.catalog?.children?.firstOrNull { it.nodeId == RechargeNodeId.RECHARGE_SERVICES_PREPAID1.id }?.content?.get(0)?.attributes?.get(0)?.dropdownList
        val response = Gson().fromJson(specialOfferResponse, SpecialRechargeOfferResponse::class.java)
        val transformedResponse = SpecialRechargeTransformedResponse(0, "", "", "")
        // Each information item is a column. headerID 1 holds the range, headerID 2 the bonus
        // value, and any other id the validity. The item's own header text goes into the header
        // row in the current language. Its values fill the offer rows, matched by rowID.
        response?.information?.let { responseList ->
            for (item in responseList) {
                if (item.headerID.toInt() == 1) {
                    transformedResponse.rangeText = if (preferences.getLanguage() == Language.EN) item.headerEn else item.headerAr
                } else if (item.headerID.toInt() == 2) {
                    transformedResponse.bonusValue = if (preferences.getLanguage() == Language.EN) item.headerEn else item.headerAr
                } else {
                    transformedResponse.bonusValidity = if (preferences.getLanguage() == Language.EN) item.headerEn else item.headerAr
                }

                // Rows are created only from headerID 1 values, and the other columns attach to an
                // existing row with the same rowID. A column that comes before the headerID 1
                // item, or whose rowID has no row, is dropped. For example, items [1: {rowID 5,
                // "10-20"}] then [2: {rowID 5, "50%"}] give [header, row 5 with "10-20" and
                // "50%"].
                for (value in item.valuesList) {
                    if (item.headerID.toInt() == 1) {
                        list.add(SpecialRechargeTransformedResponse(value.rowID,
                                if (preferences.getLanguage() == Language.EN) value.valueEn else value.valueAr,
                                "", ""))
                        continue
                    } else if (item.headerID.toInt() == 2) {
                        val transformedRescharge = list.firstOrNull { it.id == value.rowID }
                        if (transformedRescharge != null) {
                            transformedRescharge.bonusValue = if (preferences.getLanguage() == Language.EN) value.valueEn else value.valueAr
                        }
                        continue
                    } else {
                        val transformedRescharge = list.firstOrNull { it.id == value.rowID }
                        if (transformedRescharge != null) {
                            transformedRescharge.bonusValidity = if (preferences.getLanguage() == Language.EN) value.valueEn else value.valueAr
                        }
                    }
                }

            }

        }

        // The header is inserted after the rows are built so that it is always first, and the
        // returned list is never empty.
        list.add(0, transformedResponse)
        return list

    }

    /**
     * Turns off back navigation from this screen.
     */
    override fun isBackEnabled(): Boolean = false

    override fun onPause() {
        super.onPause()
        // Closes the soft keyboard when the screen leaves the foreground so it does not stay over
        // the next screen.
        hideKeyboard(mAmount_et)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so each observer is attached once per fragment instance rather
        // than once per view.
        observe(offersViewModel.offers, ::handelOffers)
        failure(offersViewModel.failure, ::processFailure)
        observe(catalogViewModel.getCatalog(), ::handelCatalog)
        failure(catalogViewModel.getFailure(), ::processFailure)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        updateTexts()
        when (paymentRequest.customerType) {
            CustomerType.POSTPAID -> {
                txtSpecialOffers.visibility = View.GONE
                recyclerView.visibility = View.GONE
                txtDisclaimer.visibility = View.GONE
                AnalyticsTracker.track(AnalyticsCategory.BILL_PAYMENT, AnalyticsEvent.ManualAmt)

            }
            CustomerType.PREPAID -> {
                AnalyticsTracker.track(AnalyticsCategory.RECHARGE, AnalyticsEvent.ManualAmt)
                // Coming from the shop hides the offers section and skips both fetchData and the
                // catalog load below.
                if(isFromShop()){
                    txtSpecialOffers.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                    txtDisclaimer.visibility = View.GONE
                } else{
                    fetchData()
                }
            }

            else -> {
            }
        }
        (activity as BaseActivity).setToolbarTitle(getString(R.string.empty_string))
        if(!isFromShop())
        // The catalog also loads for postpaid and other types when not from the shop, but
        // handelCatalog draws offers only for prepaid.
        catalogViewModel.loadCatalog()
    }

    private fun onPayNext() {
        if (mAmount_et.text.toString().trim().isBlank()) {
            when (paymentRequest.customerType) {
                CustomerType.POSTPAID -> mInvalid_tv.text = getString(R.string.amount_more_zero)
                else -> mInvalid_tv.text = getString(R.string.enter_the_amount_you_wish_to_recharge)
            }
            mInvalid_tv.visibility = View.VISIBLE
            mAmount_rl.background = ContextCompat.getDrawable(context!!, R.drawable.shape_edittext_error)
        } else if ((mAmount_et.text.toString().trim().toDoubleOrNull() ?: 0.0) < 1) {
            mInvalid_tv.text = getString(R.string.amount_more_zero)
            mInvalid_tv.visibility = View.VISIBLE
            mAmount_rl.background = ContextCompat.getDrawable(context!!, R.drawable.shape_edittext_error)
        } else if (mAmount_et.text.toString().trim().toDouble() > 99999) {
            mInvalid_tv.text = getString(R.string.amount_to_large)
            mInvalid_tv.visibility = View.VISIBLE
            mAmount_rl.background = ContextCompat.getDrawable(context!!, R.drawable.shape_edittext_error)
        } else {
            hideKeyboard(mAmount_et)
            // The amount is stored as a Float, so large decimal values may lose precision compared
            // with the Double used in the checks.
            paymentRequest.setAmount(mAmount_et.text.toString().trim().toFloat())
            // Postpaid goes to the postpaid payment step. Every other type picks a payment method
            // in ChoosePaymentMethodFragment.
            if (paymentRequest.customerTypeName == CustomerType.POSTPAID.value) {
                goToPostpaidPayment()
            } else {
                paymentActivity.openFragment(ChoosePaymentMethodFragment())
            }
        }
    }


    /**
     * Views are looked up on each access and not cached, so there are no view references to clear
     * here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
