/*
 * Payment screen built by createIntent: on creation it copies the payment line and config from the
 * session's payment request into the inherited paymentState store, then adds a PaymentFragment to
 * fragmentContainer.
 */
package com.norrifen.paymentkit.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.R

internal class PaymentActivity : NorrifenBasePaymentActivity() {

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, PaymentActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        paymentState.setPaymentLine(PaymentSession.paymentRequest().paymentLine)
        paymentState.setPaymentConfig(PaymentSession.paymentRequest().paymentConfig)

        // Added without a back stack entry.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, PaymentFragment.createInstance())
            .commit()

    }
}
