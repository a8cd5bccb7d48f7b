/*
 * The card payment step of a recharge. It shows the amount and, when the card button is pressed,
 * starts a prepaid payment through the base class. The dashboard opens only when the payment
 * succeeds.
 */
package com.norrifen.activity.features.payment.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.features.payment.norrifenView.PaymentFlowBaseFragment
import com.norrifen.paymentkit.util.LineType

/** How to pay the recharge: by card, through the card payment sheet. */
class ChoosePaymentMethodFragment : PaymentFlowBaseFragment() {

    override fun getLayoutId() = R.layout.fragment_choose_payment_method

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.txtAmount).text = getString(R.string.choose_payment_method, paymentRequest.amount.toString())
        view.findViewById<View>(R.id.btnCard).setOnClickListener {
            startPayment(LineType.PREPAID, paymentRequest.amount.toString().toDouble()) { navigateToHome() }
        }
    }
}
