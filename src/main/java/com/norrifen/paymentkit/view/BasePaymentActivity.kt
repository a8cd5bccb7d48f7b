/*
 * Base activity that reports how a payment ended and subscribes itself to the default EventBus.
 * Each finish method closes the activity, then passes paymentCompletion on the session's payment
 * request an Outcome: Failed with Cancelled, or Succeeded with the given PaymentResult.
 */
package com.norrifen.paymentkit.view

import android.os.Bundle
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity
import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.model.PaymentResult
import com.norrifen.activity.core.exception.Failure
import com.norrifen.paymentkit.result.Outcome
import org.greenrobot.eventbus.EventBus

open class BasePaymentActivity : AppCompatActivity() {

    fun finishCancelled() {
        finish()
        PaymentSession.paymentRequest().paymentCompletion(Outcome.Failed(Failure.Cancelled()))
    }

    fun finishWithResult(result: PaymentResult) {
        finish()
        PaymentSession.paymentRequest().paymentCompletion(Outcome.Succeeded(result))
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }
    
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }
}
