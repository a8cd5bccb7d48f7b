package com.norrifen.paymentkit.Presentation.Models

enum class PaymentCardType { Master, Visa, New }

/** A card in the cards list; the "new card" entry has no number. */
data class PaymentCard(val type: PaymentCardType, val number: String = "")
