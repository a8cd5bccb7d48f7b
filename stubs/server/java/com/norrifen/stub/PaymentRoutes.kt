/*
 * Stand-in routes of the card payment: the operator's saved cards per customer, payment init and
 * confirm, and a card gateway with its issuing bank, which answer from the card data they are
 * given (a card failing the Luhn check, expired, or with a bad CVV is declined) and serve the
 * bank's 3-D Secure page holding the PaRes that confirm checks.
 */
package com.norrifen.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.YearMonth
import java.util.UUID

internal fun luhn(number: String): Boolean = number.length in 13..19 && number.all { it.isDigit() } &&
    number.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum() % 10 == 0

/** MMYY, not before this month. */
internal fun expiryValid(expiry: String): Boolean {
    if (!Regex("(0[1-9]|1[0-2])\\d\\d").matches(expiry)) return false
    return !YearMonth.of(2000 + expiry.substring(2).toInt(), expiry.substring(0, 2).toInt()).isBefore(YearMonth.now())
}

fun StubServer.paymentRoutes() {
    fun payments(): JsonObject = data.getAsJsonObject("payments")
    fun savedCards(customer: String): JsonArray =
        data.getAsJsonObject("cards").getAsJsonArray(customer) ?: JsonArray().also { if (customer.isNotBlank()) data.getAsJsonObject("cards").add(customer, it) }
    fun masked(number: String) = "**** " + number.takeLast(4)
    fun authorised(call: StubServer.Call) = !call.headers["Authorization"].orEmpty().removePrefix("Bearer").isBlank()
    fun text(body: JsonObject, key: String) = body[key]?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    route("POST", "/payment/cards") { call ->
        if (!authorised(call)) return@route error(401, "MBE_401", "Not authorised")
        mapOf("cards" to savedCards(text(call.body, "mobileNumber")).map { it.asJsonObject }.map {
            val expiry = text(it, "expiry")
            mapOf("cardId" to text(it, "cardId"), "maskedCC" to masked(text(it, "number")), "cardType" to text(it, "cardType"),
                "expirationDate" to expiry.take(2) + "/" + expiry.drop(2), "isDefaultCC" to it["isDefault"].asBoolean)
        })
    }

    route("POST", "/payment/init") { call ->
        if (!authorised(call)) return@route error(401, "MBE_401", "Not authorised")
        val amount = call.body["amount"]?.asDouble ?: 0.0
        val msisdn = text(call.body, "msisdn")
        if (amount <= 0.0) return@route error(400, "MBE_300", "The amount must be more than zero")
        if (!Regex("(05\\d{8}|9665\\d{8})").matches(msisdn)) return@route error(400, "MBE_301", "Invalid mobile number")
        val refId = "PAY" + (100000 + payments().size())
        val sessionId = "SESSION" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase()
        payments().add(sessionId, JsonObject().apply {
            addProperty("refId", refId); addProperty("customer", text(call.body, "customer")); addProperty("msisdn", msisdn)
            addProperty("amount", amount); addProperty("status", "INITIATED")
        })
        mapOf("refId" to refId, "sessionId" to sessionId)
    }

    route("POST", "/gateway/session") { call ->
        val payment = payments().getAsJsonObject(text(call.body, "sessionId")) ?: return@route error(404, "GW_404", "Unknown session")
        val cardId = text(call.body, "cardId")
        val card = if (cardId.isNotEmpty()) {
            savedCards(text(payment, "customer")).map { it.asJsonObject }.firstOrNull { text(it, "cardId") == cardId }
                ?: return@route error(404, "GW_404", "Unknown card")
        } else call.body
        if (cardId.isNotEmpty() && call.body["authenticate"]?.asBoolean != true)
            return@route error(400, "GW_3DS", "A saved card must be authenticated with 3-D Secure")
        val number = text(card, "number")
        // Declines only on these card-data checks, whatever the amount. A real issuing bank can
        // also decline for reasons such as insufficient funds, which this stub never does.
        val reason = when {
            !luhn(number) -> "invalid card number"
            !expiryValid(text(card, "expiry")) -> "card expired"
            cardId.isEmpty() && !Regex("\\d{3,4}").matches(text(card, "cvv")) -> "invalid CVV"
            text(card, "holderName").isBlank() -> "no card holder name"
            else -> null
        }
        if (reason != null) return@route error(402, "GW_DECLINED", "Card declined: $reason")
        // This PaRes is a random hex string that confirm only compares. In 3-D Secure 1 the PaRes
        // is a message signed by the issuer's access control server, which this stub neither
        // produces nor verifies.
        val paRes = UUID.randomUUID().toString().replace("-", "")
        payment.addProperty("paRes", paRes)
        payment.addProperty("maskedCC", masked(number))
        payment.add("card", if (cardId.isEmpty()) JsonObject().apply {
            addProperty("number", number); addProperty("expiry", text(card, "expiry")); addProperty("holderName", text(card, "holderName"))
            addProperty("cardType", when (number[0]) { '4' -> "VISA"; '5', '2' -> "MASTERCARD"; else -> "CARD" })
        } else null)
        val amount = payment["amount"].asDouble
        // The page posts back at once, with no step for the cardholder. A real issuer's 3-D Secure
        // page can first ask the cardholder for a one-time password.
        mapOf("html" to """<html><body><h3>Issuing bank: 3-D Secure</h3><p>${masked(number)} pays $amount SAR</p>
<form id="acs" action="${text(call.body, "returnUrl")}" method="POST"><input type="hidden" name="MD" value="${text(call.body, "sessionId")}">
<input type="hidden" id="PaRes" name="PaRes" value="$paRes"></form><script>document.getElementById('acs').submit();</script></body></html>""")
    }

    route("POST", "/payment/confirm") { call ->
        if (!authorised(call)) return@route error(401, "MBE_401", "Not authorised")
        val payment = payments().getAsJsonObject(text(call.body, "sessionId"))
        if (payment == null || text(payment, "refId") != text(call.body, "refId")) return@route error(404, "MBE_404", "Unknown payment")
        if (text(payment, "status") != "INITIATED") return@route error(409, "MBE_409", "The payment is already ${text(payment, "status")}")
        if (text(payment, "paRes").isEmpty() || text(payment, "paRes") != text(call.body, "paRes"))
            return@route error(402, "MBE_3DS", "3-D Secure authentication failed")
        payment.addProperty("status", "PAID")
        val customer = text(payment, "customer")
        val card = payment["card"]?.takeIf { it.isJsonObject }?.asJsonObject
        if (call.body["saveCard"]?.asBoolean == true && customer.isNotBlank() && card != null) {
            card.addProperty("cardId", "card-" + UUID.randomUUID().toString().take(8)); card.addProperty("isDefault", false)
            savedCards(customer).add(card)
        }
        mapOf("refId" to text(payment, "refId"), "amount" to payment["amount"].asDouble, "maskedCC" to text(payment, "maskedCC"))
    }
}
