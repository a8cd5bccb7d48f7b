/*
 * Holds the consumer and shipping-address details that TamaraJourney carries. The outer class has
 * no members of its own.
 */
package com.norrifen.serviceskit.services.payment.model.request

class TamaraCreateSessionRequest {
    class Consumer(val email: String, val firstName: String, val phone: String)
    class ShippingAddress(val city: String, val countryCode: String, val line1: String, val phoneNumber: String, val region: String)
}
