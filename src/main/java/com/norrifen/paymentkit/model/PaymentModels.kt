package com.norrifen.paymentkit.model

import com.norrifen.paymentkit.util.LineType

/** A paid payment: the backend's reference, the amount and the card it was paid with. */
data class PaymentResult(val refId: String, val amount: Double, val maskedCard: String)

/** What the sheet's screens read and write about the payment under way. */
interface PaymentData {
    val lineType: LineType
    val amount: Double
    val cardPayload: CardPayload?
    fun updateSelectedCard(maskedCard: String)
    fun setCardData(card: CardPayload)
}

/** A new card as sent to the card gateway; expiry as MMYY. */
class CardPayload(val number: String, val holderName: String, val expiry: String, val cvv: String, val brand: String)

/** The new card being entered. */
class CardData {
    private var brand = ""
    private var number = ""
    private var holderName = ""
    private var expiry = ""
    private var cvv = ""
    private var month = ""
    private var year = ""
    private var cardType = ""

    fun setBrand(brand: String) { this.brand = brand }
    fun getBrand(): String = brand
    fun setNumber(number: String) { this.number = number }
    fun setHolderName(name: String) { holderName = name }
    fun setExpiry(expiry: String) { this.expiry = expiry }
    fun setCvv(cvv: String) { this.cvv = cvv }
    fun setMonth(month: String) { this.month = month }
    fun setYear(year: String) { this.year = year }
    fun updateCardType(type: String) { cardType = type }

    fun toPayload() = CardPayload(number.trim(), holderName.trim(), expiry, cvv.trim(), brand.ifEmpty { cardType })
}
