package com.norrifen.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The shop's catalog, the e-shop's featured products and cart count, line balances and active subscriptions. */
fun StubServer.shopRoutes() {
    val shop = data["shop"].asJsonObject
    val eshop = data["eshop"].asJsonObject
    val lines = data["lineAccounts"].asJsonObject

    fun line(call: StubServer.Call, field: String = "msisdn"): JsonObject? =
        (call.query[field] ?: call.body[field]?.takeIf { !it.isJsonNull }?.asString)?.let { lines[local(it)]?.asJsonObject }

    fun customerLine(call: StubServer.Call): Any {
        val line = line(call) ?: return error(404, "MBE_404", "Unknown line")
        val customerId = call.query["customerId"] ?: call.body["customerId"]?.takeIf { !it.isJsonNull }?.asString
        return if (line["customerId"].asString != customerId) error(403, "MBE_310", "The line is not this customer's") else line
    }

    route("GET", "/shop/sections") { mapOf("version" to shop["version"], "sections" to shop["sections"]) }
    route("GET", "/shop/catalog") { mapOf("catalog" to shop["catalog"]) }

    route("GET", "/eshop/products") { call ->
        val featured = call.query["featured"] == "true"
        val perPage = call.query["perPage"]?.toIntOrNull() ?: 10
        eshop["products"].asJsonArray.map { it.asJsonObject }
            .filter { !featured || it["featured"]?.asBoolean == true }.take(perPage)
    }
    route("GET", "/eshop/cart/count") { call ->
        val items = eshop["carts"].asJsonObject[call.query["cartKey"] ?: ""]?.asJsonArray ?: JsonArray()
        mapOf("count" to items.sumOf { it.asJsonObject["quantity"].asInt })
    }

    route("GET", "/lines/outstanding") { call ->
        val line = line(call) ?: return@route error(404, "MBE_404", "Unknown line")
        mapOf("outstandingAmount" to (if (line["type"].asString == "PREPAID") line["balance"] else line["bill"]).asString)
    }
    route("GET", "/lines/ftth/outstanding") { call ->
        val line = line(call) ?: return@route error(404, "MBE_404", "Unknown line")
        if (line["category"].asString != "FTTH") error(400, "MBE_400", "Not a fibre line") else mapOf("dueAmount" to line["bill"].asString)
    }

    route("GET", "/services/active") { call ->
        val line = customerLine(call).let { it as? JsonObject ?: return@route it }
        mapOf("services" to line["services"])
    }
    route("GET", "/services/submans") { call ->
        val line = customerLine(call).let { it as? JsonObject ?: return@route it }
        mapOf("submans" to line["submans"])
    }
    route("GET", "/services/contents") { call ->
        val line = customerLine(call).let { it as? JsonObject ?: return@route it }
        mapOf("contents" to line["contents"])
    }
    route("POST", "/services/unsubscribe") { call ->
        val line = customerLine(call).let { it as? JsonObject ?: return@route it }
        val submans = line["submans"].asJsonArray
        val subman = submans.firstOrNull { it.asJsonObject["mdmId"].asString == call.body["mdmId"]?.asString }
            ?: return@route error(404, "MBE_301", "No such subscription")
        submans.remove(subman)
        JsonObject()
    }
    route("POST", "/services/contents/unsubscribe") { call ->
        val line = customerLine(call).let { it as? JsonObject ?: return@route it }
        val contents = line["contents"].asJsonArray
        val content = contents.firstOrNull { it.asJsonObject["productId"].asString == call.body["productId"]?.asString }
            ?: return@route error(404, "MBE_301", "No such content subscription")
        contents.remove(content)
        JsonObject()
    }
}
