package com.norrifen.activity.features.payment.model

import com.google.gson.annotations.SerializedName
import com.norrifen.activity.features.bundles.model.CustomerType

/** The line a payment is for. */
class MsisdnInfo(val msisdn: String)

/** The payment under way on the payment screens: the line, its type and technology, and the amount once entered. */
class PaymentRequest(val customerType: CustomerType, val msisdnInfo: MsisdnInfo?, val technology: String) {
    private var entered = 0f
    var productId: String = ""

    val customerTypeName: String get() = customerType.value
    val amount: Float get() = entered

    fun setAmount(amount: Float) { entered = amount }
}

/** A data add-on as the backend sells it: its title, price and VAT. */
class DataAddon(
    val id: String,
    val title: String,
    val price: Double,
    val vat: Double,
    @SerializedName("type") private val packageType: String,
    val productId: String
) {
    val total: Double get() = price + vat

    fun getType(): String = packageType
}
