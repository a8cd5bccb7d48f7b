package com.norrifen.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * The e-shop's device purchase (access tokens, devices with variations and stock, the cart,
 * subsidised plans with eligibility by number and an SMS code) and order tracking's SMS code.
 */
fun StubServer.eshopRoutes() {
    val store = data["eshopStore"].asJsonObject
    val eshop = data["eshop"]?.asJsonObject ?: JsonObject().also { data.add("eshop", it) }
    val carts = eshop["carts"]?.asJsonObject ?: JsonObject().also { eshop.add("carts", it) }
    val products = store["products"].asJsonArray.map { it.asJsonObject }
    fun list(o: JsonObject, name: String) = o[name].asJsonArray
    fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString
    fun product(id: String?) = products.firstOrNull { it["id"].asString == id }
    fun authorised(call: StubServer.Call) = list(store, "tokens").any { "Bearer ${it.asString}" == call.headers["Authorization"] }
    fun unauthorised() = error(401, "ESHOP_401", "The e-shop session has expired")
    fun code() = (1000..9999).random().toString()
    // A code "sent by SMS" is only added to the top-level outbox, the same array that TestServer's
    // smsCode reads, and never reaches a phone the way a real SMS code would.
    fun sms(to: String, text: String) = list(data, "outbox").add(JsonObject().apply { addProperty("to", to); addProperty("text", text) })

    route("POST", "/eshop/oauth/token") {
        val token = UUID.randomUUID().toString()
        list(store, "tokens").add(token)
        mapOf("accessToken" to token)
    }
    route("GET", "/eshop/device") { call ->
        val device = products.firstOrNull { it["category"].asString == call.query["category"] }
            ?: return@route error(404, "ESHOP_404", "No such category")
        mapOf("id" to device["id"], "product" to device["product"], "attributes" to device["attributes"], "eshopPrice" to device["eshopPrice"])
    }
    route("GET", "/eshop/variations") { call ->
        if (!authorised(call)) return@route unauthorised()
        val device = product(call.query["productId"]) ?: return@route error(404, "ESHOP_404", "No such product")
        list(device, "variations").take(call.query["perPage"]?.toIntOrNull() ?: 10)
    }
    route("POST", "/eshop/cart/add") { call ->
        if (!authorised(call)) return@route unauthorised()
        val cartKey = call.query["cartKey"]?.takeIf { it.isNotEmpty() } ?: return@route error(400, "ESHOP_400", "No cart")
        val device = product(call.body.str("productId")) ?: return@route error(404, "ESHOP_404", "No such product")
        val variation = list(device, "variations").map { it.asJsonObject }.firstOrNull { it["id"].asString == call.body.str("variationId") }
            ?: return@route error(404, "ESHOP_404", "No such variation")
        val quantity = call.body["quantity"].asInt
        if (quantity < 1 || !variation["manageStock"].asBoolean || quantity > variation["stockQuantity"].asInt)
            return@route error(400, "ESHOP_STOCK", "Not enough in stock")
        val line = JsonObject().apply { add("productId", device["id"]); add("variationId", variation["id"]); addProperty("quantity", quantity) }
        val meta = call.body["meta"]?.takeIf { it.isJsonObject }?.asJsonObject
        if (meta != null) {
            val verified = list(store, "verified")
            val proof = verified.firstOrNull { it.asJsonObject.str("id") == meta.str("verification") && it.asJsonObject.str("productId") == device["id"].asString }
                ?: return@route error(403, "ESHOP_NOT_VERIFIED", "The plan's number was not confirmed")
            verified.remove(proof)
            line.add("meta", meta)
            line.add("offer", call.body["offer"])
        }
        val cart = carts[cartKey]?.asJsonArray ?: JsonArray().also { carts.add(cartKey, it) }
        cart.add(line)
        mapOf("cartKey" to cartKey, "count" to cart.sumOf { it.asJsonObject["quantity"].asInt })
    }
    route("GET", "/eshop/subsidy") { call ->
        if (!authorised(call)) return@route unauthorised()
        val plans = list(store, "plans").map { it.asJsonObject }.map { mapOf("id" to it["id"], "planName" to it["planName"], "termsConditions" to it["termsConditions"]) }
        mapOf("data" to mapOf("listOfSubsidy" to plans))
    }
    route("POST", "/eshop/plan/eligibility") { call ->
        if (!authorised(call)) return@route unauthorised()
        val plan = list(store, "plans").map { it.asJsonObject }.firstOrNull { it["id"].asString == call.body.str("offerId") }
            ?: return@route error(404, "ESHOP_404", "No such plan")
        val number = call.body.str("mobileNumber") ?: ""
        if (list(plan, "eligibleNumbers").none { it.asString == number })
            return@route error(400, "ESHOP_NOT_ELIGIBLE", "The number cannot take this plan")
        list(store, "eligible").add(JsonObject().apply { addProperty("mobileNumber", number); add("offerId", plan["id"]); addProperty("productId", call.body.str("productId")) })
        mapOf("mobileNumber" to number)
    }
    fun matches(o: JsonObject, offerId: String?, number: String?, productId: String?) =
        o.str("offerId") == offerId && o.str("mobileNumber") == number && o.str("productId") == productId
    route("POST", "/eshop/plan/otp") { call ->
        if (!authorised(call)) return@route unauthorised()
        val number = call.body.str("mobileNumber")
        if (list(store, "eligible").none { matches(it.asJsonObject, call.body.str("offerId"), number, call.body.str("productId")) })
            return@route error(400, "ESHOP_NOT_CHECKED", "The number was not checked for this plan")
        val code = code()
        list(store, "otpSessions").add(JsonObject().apply {
            addProperty("offerId", call.body.str("offerId")); addProperty("mobileNumber", number); addProperty("productId", call.body.str("productId")); addProperty("code", code)
        })
        sms(number!!, "Your e-shop plan code is $code")
        mapOf("sent" to true)
    }
    route("POST", "/eshop/plan/otp/validate") { call ->
        if (!authorised(call)) return@route unauthorised()
        val sessions = list(store, "otpSessions")
        val session = sessions.lastOrNull { matches(it.asJsonObject, call.body.str("offerId"), call.body.str("mobileNumber"), call.body.str("productId")) }?.asJsonObject
            ?: return@route error(400, "ESHOP_NOT_CHECKED", "No code was sent")
        if (session.str("code") != call.body.str("otp")) return@route error(400, "ESHOP_INVALID_OTP", "That code is not valid")
        sessions.remove(session)
        list(store, "verified").add(session.deepCopy().apply { remove("code"); addProperty("id", UUID.randomUUID().toString()) })
        mapOf("valid" to true)
    }
    route("GET", "/eshop/plan/meta") { call ->
        if (!authorised(call)) return@route unauthorised()
        val proof = list(store, "verified").map { it.asJsonObject }.lastOrNull { matches(it, call.query["offerId"], call.query["mobileNumber"], call.query["productId"]) }
            ?: return@route error(403, "ESHOP_NOT_VERIFIED", "The plan's number was not confirmed")
        val plan = list(store, "plans").map { it.asJsonObject }.first { it["id"].asString == proof.str("offerId") }
        mapOf("meta" to mapOf("verification" to proof["id"], "mobileNumber" to proof["mobileNumber"]), "offer" to mapOf("id" to plan["id"], "planName" to plan["planName"]))
    }

    val trackOrder = data["trackOrder"].asJsonObject
    route("POST", "/ecommerce/trackorder/otp/send") { call ->
        val customer = list(trackOrder, "customers").map { it.asJsonObject }.firstOrNull { it.str("customerId") == call.body.str("customerId") }
            ?: return@route error(404, "ECOM_404", "Unknown customer")
        val code = code()
        list(trackOrder, "pending").add(JsonObject().apply { add("customerId", customer["customerId"]); addProperty("code", code) })
        sms(customer["msisdn"].asString, "Your order tracking code is $code")
        JsonObject()
    }
    route("POST", "/ecommerce/trackorder/otp/verify") { call ->
        val pending = list(trackOrder, "pending")
        val entry = pending.firstOrNull { it.asJsonObject.str("code") == call.body.str("otp") }?.asJsonObject
            ?: return@route error(400, "ECOM_INVALID_OTP", "That code is not valid")
        pending.remove(entry)
        val customer = list(trackOrder, "customers").map { it.asJsonObject }.first { it.str("customerId") == entry.str("customerId") }
        val orders = list(customer, "orders").map { it.asJsonObject }
        when (call.body.str("action")) {
            "CHANGE_DELIVER" -> orders.forEach { it.addProperty("deliveryChange", "CONFIRMED") }
            "CANCEL_MNP_TRANSFER" -> orders.forEach { it.addProperty("mnpTransfer", "CANCELLED") }
        }
        mapOf("verified" to true, "orders" to orders)
    }
}
