/*
 * Holds one saved card's token, number, type and default flag.
 */
package com.norrifen.serviceskit.services.payment.model.response.entities

data class Card(
    val paymentToken: String?,
    val cardNumber: String?,
    val cardType: String?,
    val isDefault: String?,
)
