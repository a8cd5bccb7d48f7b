package com.norrifen.paymentkit.view

import android.os.Bundle
import android.view.View
import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.customviews.PaymentProcessView
import com.norrifen.paymentkit.extensions.ObserverUtils
import com.norrifen.paymentkit.model.CardData
import com.norrifen.paymentkit.viewmodel.PaymentViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.norrifen.paymentkit.customviews.PaResKeyListener

/**
 * A card overlay of the sheet: opens the payment, sends the card to the gateway, shows the bank's
 * 3-D Secure page and confirms with its PaRes. Failures reach the base fragment's failure screen.
 */
internal abstract class BasePaymentFragment : PaymentFlowBaseFragment(), PaResKeyListener,
    PaymentProcessView.PaymentEventListener {

    // The same instance as the base fragment's (same owner and class), so its failures are observed there.
    private val paymentViewModel: PaymentViewModel by viewModel()
    val cardData = CardData()
    private var saveCard = false
    private var mpgsAuthRequired = false

    override val shouldLoadCards: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ObserverUtils.observe(this, paymentViewModel.sessionReady) { hideProgress() }
        ObserverUtils.observe(this, paymentViewModel.bankPage) { page -> page?.let { showWebPaymentDialog(it) } }
        ObserverUtils.observe(this, paymentViewModel.paymentResult) { result -> result?.let { paymentActivity.finishWithResult(it) } }
    }

    private val token: String get() = PaymentSession.config.accessToken

    private fun payment(): Map<String, Any?> = PaymentSession.paymentRequest().let {
        mapOf("customer" to it.user.mobileNumber, "msisdn" to it.paymentLine.mobileNumber,
            "lineType" to paymentData.lineType.type, "amount" to paymentData.amount)
    }

    fun getSaveCard(): Boolean = saveCard

    fun setSaveCard(save: Boolean) { saveCard = save }

    fun setMpgsAuthRequired(required: Boolean) { mpgsAuthRequired = required }

    fun loadPaymentSession() = paymentViewModel.initPayment(token, payment())

    /** Pays with the new card the form stored in paymentData. */
    fun submitPayment() {
        val card = paymentData.cardPayload ?: return
        paymentViewModel.payWithCard(token, payment(), mapOf("number" to card.number, "holderName" to card.holderName,
            "expiry" to card.expiry, "cvv" to card.cvv, "authenticate" to mpgsAuthRequired, "returnUrl" to PaymentSession.config.returnUrl))
    }

    /** Pays with a saved card. */
    fun createPaymentModel(cardId: String) = paymentViewModel.payWithCard(token, payment(),
        mapOf("cardId" to cardId, "authenticate" to mpgsAuthRequired, "returnUrl" to PaymentSession.config.returnUrl))

    override fun onPaResFetched(key: String) = paymentViewModel.confirm(token, key, saveCard)

    /** Shows the bank's 3-D Secure page (HTML). */
    abstract fun showWebPaymentDialog(response: String)

    open fun onPaymentFailure() {}

    override fun hideProgress() {}

    override fun onBackRequested() = paymentActivity.showCancelConfirmation()
}
