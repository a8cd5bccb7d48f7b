/*
 * Holds the payment sheet's line, config, selected card and entered card in memory, behind the
 * PaymentData interface the screens read.
 */
package com.norrifen.paymentkit.state

import com.norrifen.paymentkit.PaymentSession
import com.norrifen.paymentkit.model.CardPayload
import com.norrifen.paymentkit.model.PaymentData
import com.norrifen.paymentkit.util.LineType

/** The payment sheet's state, kept by its host activity for its screens. */
class PaymentStateStore : PaymentData {
    private var line: PaymentSession.PaymentLine? = null
    private var config: PaymentSession.PaymentConfig? = null
    private var selectedCard = ""
    /**
     * Written only through setCardData; null until the form stores a card.
     */
    override var cardPayload: CardPayload? = null
        private set

    fun setPaymentLine(line: PaymentSession.PaymentLine) { this.line = line }
    fun setPaymentConfig(config: PaymentSession.PaymentConfig) { this.config = config }

    /**
     * Before setPaymentLine, lineType is UNKNOWN and amount is 0.0.
     */
    override val lineType: LineType get() = line?.lineType ?: LineType.UNKNOWN
    override val amount: Double get() = line?.amount ?: 0.0

    override fun updateSelectedCard(maskedCard: String) { selectedCard = maskedCard }
    override fun setCardData(card: CardPayload) { cardPayload = card }
}
