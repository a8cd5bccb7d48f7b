/*
 * Names the two payment methods, each with its display label string.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class PaymentMethod(val value: String) {
    UPFRONT("Upfront Payment"),PAY_ON_DELIVERY("Cash on Delivery")
}
