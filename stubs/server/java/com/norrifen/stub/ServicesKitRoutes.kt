/*
 * Stand-in routes of the services kit's payment journeys (initiate and confirm, saved cards) and of
 * the MPGS card gateway they use: the session takes the card as given, 3-D Secure authenticates it,
 * and confirm pays it or answers with the source code of the card's fault (MAPI-5 number, MAPI-6
 * expired, MAPI-7 CVV, MAPI-8 holder name).
 */
package com.norrifen.stub

import com.google.gson.JsonObject
import java.util.UUID

fun StubServer.servicesKitRoutes() {
    fun payments(): JsonObject = data.getAsJsonObject("payments")
    fun status(code: Int, sourceCode: String, data: Any? = null) =
        StubServer.Reply(code, mapOf("status" to mapOf("sourceCode" to sourceCode), "data" to data))
    fun header(call: StubServer.Call, name: String) = call.headers.entries.firstOrNull { it.key.equals(name, true) }?.value.orEmpty()
    fun text(body: JsonObject?, key: String) = body?.get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    route("POST", "/serviceskit/payment/initiate") { call ->
        val payload = call.body.getAsJsonObject("payload") ?: JsonObject()
        if (text(payload, "cemToken").isBlank()) return@route status(401, "MAPI-401")
        val amount = payload["amountToPay"]?.asDouble ?: 0.0
        if (amount <= 0.0) return@route status(400, "MAPI-002")
        val journey = payload.getAsJsonObject("journeyType") ?: JsonObject()
        val msisdn = text(journey.getAsJsonObject("account"), "acctNumber")
        when (text(call.body, "journey")) {
            "RechargeAndPayBillJourney" -> if (!Regex("(05\\d{8}|9665\\d{8})").matches(msisdn)) return@route status(400, "MAPI-003")
            "TamaraJourney" -> return@route status(400, "MAPI-011")
            else -> if (text(journey, "cartId").isBlank()) return@route status(400, "MAPI-003")
        }
        val refId = "PAY" + (100000 + payments().size())
        val sessionId = "SESSION" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase()
        payments().add(sessionId, JsonObject().apply {
            addProperty("refId", refId); addProperty("customer", text(payload, "correlationId")); addProperty("msisdn", msisdn)
            addProperty("amount", amount); addProperty("status", "INITIATED")
        })
        mapOf("status" to mapOf("sourceCode" to "MAPI-000"), "data" to mapOf("refId" to refId, "sessionId" to sessionId))
    }

    route("POST", "/gateway/mpgs/session") { call ->
        val payment = payments().getAsJsonObject(text(call.body, "sessionId")) ?: return@route error(404, "GW_404", "Unknown session")
        payment.add("card", call.body.deepCopy().apply { remove("sessionId") })
        mapOf("result" to "SUCCESS")
    }

    route("POST", "/gateway/mpgs/authenticate") { call ->
        val payment = payments().getAsJsonObject(text(call.body, "sessionId")) ?: return@route error(404, "GW_404", "Unknown session")
        if (payment["card"]?.isJsonObject != true) return@route error(400, "GW_NO_CARD", "No card on the session")
        // Marks any session that holds a card as authenticated and always answers PROCEED, with no
        // issuer step. The real MPGS authentication can also recommend not to proceed.
        payment.addProperty("authenticated", true)
        mapOf("recommendation" to "PROCEED")
    }

    route("POST", "/serviceskit/payment/confirm") { call ->
        val payment = payments().getAsJsonObject(text(call.body, "sessionId")) ?: return@route status(404, "MAPI-004")
        if (text(payment, "status") != "INITIATED") return@route status(409, "MAPI-010")
        if (text(call.body, "recommendation") != "PROCEED" || payment["authenticated"]?.asBoolean != true) return@route status(400, "MAPI-009")
        val card = payment.getAsJsonObject("card")
        val fault = when {
            !luhn(text(card, "number")) -> "MAPI-5"
            !expiryValid(text(card, "expiry")) -> "MAPI-6"
            !Regex("\\d{3,4}").matches(text(card, "cvv")) -> "MAPI-7"
            text(card, "holderName").isBlank() -> "MAPI-8"
            else -> null
        }
        if (fault != null) return@route status(400, fault)
        payment.addProperty("status", "PAID")
        mapOf("status" to mapOf("sourceCode" to "MAPI-000"), "data" to mapOf("refId" to text(payment, "refId"), "sessionId" to text(call.body, "sessionId")))
    }

    route("POST", "/serviceskit/payment/cards") { call ->
        if (header(call, "Authorization").isBlank()) return@route status(401, "MAPI-401")
        val cards = data.getAsJsonObject("cards").getAsJsonArray(header(call, "X-Msisdn").replaceFirst(Regex("^9665"), "05")) ?: return@route status(404, "MAPI-404")
        mapOf("status" to mapOf("sourceCode" to "MAPI-000"), "data" to mapOf("cards" to cards.map { it.asJsonObject }.map {
            mapOf("paymentToken" to text(it, "cardId"), "cardNumber" to "**** " + text(it, "number").takeLast(4),
                "cardType" to text(it, "cardType"), "isDefault" to it["isDefault"].asBoolean.toString())
        }))
    }
}
