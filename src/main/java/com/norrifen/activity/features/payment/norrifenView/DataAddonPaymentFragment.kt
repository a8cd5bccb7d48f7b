/*
 * Shows the payment summary for a data add-on and starts its payment. onViewCreated fills the
 * bundle title, price, total and VAT from ongoingPackage() and sets the breakdown's first
 * visibility from the customer type, then setupListeners wires the show, hide and pay actions. The
 * title arrives through the arguments Bundle that newInstance builds, and the price values come
 * from the PaymentFlowBaseFragment base class.
 */
package com.norrifen.activity.features.payment.norrifenView

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.util.AnalyticsEvent
import com.norrifen.activity.core.util.AnalyticsTracker
import com.norrifen.activity.features.bundles.model.CustomerType
import com.norrifen.paymentkit.util.LineType

class DataAddonPaymentFragment : PaymentFlowBaseFragment() {

    /**
     * The show and hide links swap the breakdown panel with the show link, so only one of them is
     * visible after each tap.
     */
    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.txtHideDetails).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.VISIBLE
        }
        // Each tap on pay sends one analytics event and then one payment request.
        requireView().findViewById<CustomBottomButton>(ViewIds.btnPay)
            .setOnClickListener {
                // Report the start of the payment, flagging prepaid bundle purchases
                AnalyticsTracker.trackPaymentEvent(
                    paymentDetails().productId.equals("prepaid_bundles"),
                    AnalyticsEvent.PaymentStarted,
                    ongoingPackage().getType()
                )
                // Only a POSTPAID customer maps to LineType.POSTPAID, and every other customer
                // type is charged as PREPAID. The amount is the package total, and the closing
                // lambda returns the user to the home screen.
                startPayment(if (paymentDetails().customerType == CustomerType.POSTPAID) LineType.POSTPAID else LineType.PREPAID, ongoingPackage().total) { navigateToHome() }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key matches the one set in newInstance; if the fragment has no arguments, the labels
        // below show an empty string.
        val bundleName = arguments?.getString("BUNDLE_TITLE") ?: ""

        // Prepaid customers get the breakdown already expanded with no show link; everyone else
        // starts with the breakdown hidden behind the show link.
        if (paymentDetails().customerType == CustomerType.PREPAID) {
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.txtDataAmount).text = bundleName
        requireView().findViewById<AppCompatTextView>(ViewIds.lblPckg).text = bundleName
        // Each amount is placed into its own format string resource, so a change to how prices
        // look belongs in those resources.
        requireView().findViewById<AppCompatTextView>(ViewIds.txtPckgPrice).text = getString(R.string.addon_price, ongoingPackage().price)
        requireView().findViewById<AppCompatTextView>(ViewIds.txtRechargeAmt).text = getString(R.string.addon_total, ongoingPackage().total)
        requireView().findViewById<AppCompatTextView>(ViewIds.txtVatAmt).text = getString(R.string.addon_vat, ongoingPackage().vat)
        // Listeners are attached after the first visibility is set, so a tap always toggles from
        // that starting state.
        setupListeners()
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_data_addon_payment

    companion object {
        /**
         * Create the fragment through this method so that onViewCreated can read "BUNDLE_TITLE";
         * packageValue is shown both as the data amount and as the package label.
         */
        fun newInstance(packageValue: String) = DataAddonPaymentFragment().apply {
            arguments = Bundle().apply {
                putString("BUNDLE_TITLE", packageValue)
            }
        }
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
