package com.norrifen.activity.features.payment.norrifenView

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.common.analytics.AnalyticsEvent
import com.norrifen.activity.common.analytics.AnalyticsTracker
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.data.user.model.CustomerType

class DataAddonPaymentFragment : PaymentFlowBaseFragment() {

    private fun setupListeners() {
        // Show and hide are mirror images, so the breakdown and the show-details link are never
        // visible together.
        requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.txtHideDetails).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.VISIBLE
        }
        requireView().findViewById<CustomBottomButton>(ViewIds.btnPay)
            .setOnClickListener {
                // Report the start of the payment, flagging prepaid bundle purchases
                AnalyticsTracker.trackPaymentEvent(
                    paymentDetails().productId.equals("prepaid_bundles"),
                    AnalyticsEvent.PaymentStarted,
                    ongoingPackage().getType()
                )
                navigateToHome()
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView() is usable from here on because the view has already been created.
        super.onViewCreated(view, savedInstanceState)

        // A missing argument leaves both title labels blank instead of failing.
        val bundleName = arguments?.getString("BUNDLE_TITLE") ?: ""

        // Prepaid customers get the breakdown already expanded with no show link; everyone else
        // starts with both the breakdown and the show link hidden.
        if (paymentDetails().customerType == CustomerType.PREPAID) {
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.txtShowDetails).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.paymentBreakdown).visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.txtDataAmount).text = bundleName
        requireView().findViewById<AppCompatTextView>(ViewIds.lblPckg).text = bundleName
        requireView().findViewById<AppCompatTextView>(ViewIds.txtPckgPrice).text = paymentDetails().nickName.toString()
        requireView().findViewById<AppCompatTextView>(ViewIds.txtRechargeAmt).text = paymentDetails().mobileNumber.toString()
        requireView().findViewById<AppCompatTextView>(ViewIds.txtVatAmt).text = paymentDetails().paymentMethod.toString()
        setupListeners()
    }

    override val layoutId: Int
        get() = R.layout.fragment_data_addon_payment

    companion object {
        /**
         * The title is stored under the same "BUNDLE_TITLE" key that onViewCreated reads, so both
         * must change together.
         */
        fun newInstance(packageValue: String) = DataAddonPaymentFragment().apply {
            val bundle = Bundle().apply {
                putString("BUNDLE_TITLE", packageValue)
            }
            arguments = bundle
        }
    }

    /**
     * Back navigation is always allowed from this screen.
     */
    override fun shouldAllowBack(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
