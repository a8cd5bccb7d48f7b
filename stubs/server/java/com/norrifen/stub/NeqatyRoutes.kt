package com.norrifen.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Loyalty points per customer (by line): earned and redeemed transactions; earned points expire a
 * year after they are earned; the balance is the unexpired earned points less the redeemed ones.
 * Items are redeemed for their points; a marketplace PIN is sent to the line (kept in "outbox").
 */
fun StubServer.neqatyRoutes() {
    val neqaty = data.getAsJsonObject("neqaty")
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK)
    fun customer(msisdn: String?) = neqaty.getAsJsonObject("customers").getAsJsonObject(msisdn ?: "")
    fun transactions(customer: JsonObject) = customer.getAsJsonArray("transactions").map { it.asJsonObject }
    fun expiry(t: JsonObject) = format.parse(t["transDate"].asString).time + TimeUnit.DAYS.toMillis(365)
    fun balance(customer: JsonObject): Int {
        val now = System.currentTimeMillis()
        val all = transactions(customer)
        return all.filter { it["type"].asString == "EARNED" && expiry(it) > now }.sumOf { it["points"].asString.toInt() } -
            all.filter { it["type"].asString == "REDEEMED" }.sumOf { it["points"].asString.toInt() }
    }

    route("POST", "/api/neqaty/transactions") { call ->
        val customer = customer(call.body["msisdn"]?.asString) ?: return@route error(404, "NEQ_404", "Not a loyalty points customer")
        val type = call.body["type"]?.asString
        val start = call.body["startDate"]?.takeIf { !it.isJsonNull }?.asString
        val end = call.body["endDate"]?.takeIf { !it.isJsonNull }?.asString
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        val list = if (type == "WILL_EXPIRE_IN") {
            transactions(customer).filter { it["type"].asString == "EARNED" && expiry(it) > System.currentTimeMillis() }
                .map { it.deepCopy().apply { addProperty("transDate", format.format(Date(expiry(it)))) } }
        } else transactions(customer).filter { t ->
            val date = day.format(format.parse(t["transDate"].asString))
            t["type"].asString == type && (start == null || date >= start) && (end == null || date <= end)
        }
        mapOf("balance" to balance(customer), "transactionList" to JsonArray().apply { list.sortedByDescending { it["transDate"].asString }.forEach { add(it) } })
    }

    route("POST", "/api/neqaty/item") { call ->
        val id = call.body["itemId"]?.asString.orEmpty()
        neqaty.getAsJsonObject("items").getAsJsonObject(id)?.deepCopy()?.apply { addProperty("itemId", id) }
            ?: error(404, "NEQ_104", "No such item")
    }

    route("POST", "/api/neqaty/redeem") { call ->
        val customer = customer(call.body["msisdn"]?.asString) ?: return@route error(404, "NEQ_404", "Not a loyalty points customer")
        val item = neqaty.getAsJsonObject("items").getAsJsonObject(call.body["itemId"]?.asString ?: "")
            ?: return@route error(404, "NEQ_104", "No such item")
        val points = item["points"].asInt
        if (balance(customer) < points) return@route error(400, "NEQ_101", "Not enough points")
        customer.getAsJsonArray("transactions").add(JsonObject().apply {
            addProperty("transId", "R" + System.nanoTime())
            addProperty("type", "REDEEMED")
            addProperty("points", points.toString())
            addProperty("transDate", format.format(Date()))
            addProperty("description", item["name"].asString)
        })
        mapOf("balance" to balance(customer))
    }

    route("POST", "/api/neqaty/souq/pin") { call ->
        val msisdn = call.body["msisdn"]?.takeIf { !it.isJsonNull }?.asString
        customer(msisdn) ?: return@route error(404, "NEQ_404", "Not a loyalty points customer")
        neqaty.getAsJsonArray("outbox").add(JsonObject().apply {
            addProperty("msisdn", msisdn)
            addProperty("pin", "%04d".format(Random.nextInt(10000)))
            addProperty("subService", call.body["subService"]?.asString)
        })
        mapOf("pinSent" to true)
    }
}
