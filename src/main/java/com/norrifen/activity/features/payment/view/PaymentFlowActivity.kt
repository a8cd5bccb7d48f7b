/*
 * Hosts the payment steps and holds the PaymentRequest they read through PaymentFlowBaseFragment.
 * init builds the request from the intent and the session. With an add-on id in the intent, init
 * also loads the add-on and opens its step. Without one, the first step is the manual amount
 * screen. openFragment swaps steps in one container, and onBackPressed lets the current step
 * decide whether back leaves the flow.
 */
package com.norrifen.activity.features.payment.view

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.domain.payment.viewmodel.RechargeViewModel
import com.norrifen.activity.features.bundles.model.CustomerType
import com.norrifen.activity.features.payment.model.DataAddon
import com.norrifen.activity.features.payment.model.MsisdnInfo
import com.norrifen.activity.features.payment.model.PaymentRequest
import com.norrifen.activity.features.payment.norrifenView.DataAddonPaymentFragment
import com.norrifen.activity.features.payment.norrifenView.PaymentFlowBaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Hosts the payment screens of the signed-in line: recharge or bill amount, payment method, data add-on. */
class PaymentFlowActivity : BaseActivity() {

    /**
     * Built in init; reading it before init has run throws.
     */
    lateinit var paymentRequest: PaymentRequest
    /**
     * Set only on the add-on path; ongoingPackage() in the base fragment asserts it is non-null.
     */
    var ongoingPackage: DataAddon? = null
    private val rechargeViewModel: RechargeViewModel by viewModel()

    override fun showsBackButton() = true

    /**
     * On the add-on path no step is shown until the add-on has loaded.
     */
    override fun createFragment(): Fragment? = if (intent.hasExtra(ADDON_ID)) null else EnterAmountManuallayFragment()

    fun isFromShop() = intent.getBooleanExtra(FROM_SHOP, false)

    override fun init() {
        val session = getSessionManager()
        // A missing extra gives ALL; a name that is not a CustomerType makes valueOf throw.
        paymentRequest = PaymentRequest(
            CustomerType.valueOf(intent.getStringExtra(CUSTOMER_TYPE) ?: CustomerType.ALL.name),
            session.msisdn?.let { MsisdnInfo(it.number) },
            session.sessionLineInfo?.linePackageCategory?.category ?: ""
        )
        // Every add-on the observer receives opens another add-on payment step.
        intent.getStringExtra(ADDON_ID)?.let { id ->
            observe(rechargeViewModel.addon) {
                ongoingPackage = it
                paymentRequest.productId = it.productId
                openFragment(DataAddonPaymentFragment.newInstance(it.title))
            }
            // A failed add-on load closes the whole activity.
            failure(rechargeViewModel.failure) { finish() }
            rechargeViewModel.loadAddon(id)
        }
    }

    /** Shows the next step; back returns to the one before. */
    fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment)
        // The first step is not put on the back stack, so back from it leaves the activity while
        // later steps go back one at a time.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) != null) transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onBackPressed() {
        val step = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PaymentFlowBaseFragment
        // A step that disables back finishes the flow; a null or non-flow fragment falls back to
        // the normal back handling.
        if (step?.isBackEnabled() == false) finish() else super.onBackPressed()
    }

    companion object {
        private const val CUSTOMER_TYPE = "CUSTOMER_TYPE"
        private const val FROM_SHOP = "FROM_SHOP"
        /**
         * createAddonIntent always sets FROM_SHOP to false.
         */
        private const val ADDON_ID = "ADDON_ID"

        /** Recharge (prepaid) or bill payment (postpaid) of the signed-in line. */
        fun createIntent(context: Context, customerType: CustomerType, fromShop: Boolean = false): Intent =
            Intent(context, PaymentFlowActivity::class.java).putExtra(CUSTOMER_TYPE, customerType.name).putExtra(FROM_SHOP, fromShop)

        /** Buying the data add-on of this id for the signed-in line. */
        fun createAddonIntent(context: Context, customerType: CustomerType, addonId: String): Intent =
            createIntent(context, customerType).putExtra(ADDON_ID, addonId)
    }
}
