package com.norrifen.stub

import com.google.gson.JsonArray
import java.text.SimpleDateFormat
import java.util.Locale

/** Usage records per line and day (data MB, call minutes, SMS), asked for by date range (YYYYMMDD, both ends in). */
fun StubServer.usageRoutes() {
    route("POST", "/api/usage") { call ->
        val format = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }
        val start = call.body["startDate"]?.asString.orEmpty()
        val end = call.body["endDate"]?.asString.orEmpty()
        val valid = runCatching { format.parse(start); format.parse(end) }.isSuccess && start.length == 8 && end.length == 8
        val records = data.getAsJsonObject("usage").getAsJsonArray(call.body["msisdn"]?.asString ?: "")
        when {
            !valid || start > end -> error(400, "MBE_301", "Invalid date range")
            records == null -> error(404, "MBE_404", "Line not found")
            else -> mapOf("records" to JsonArray().apply {
                records.map { it.asJsonObject }.filter { it["date"].asString in start..end }
                    .sortedBy { it["date"].asString }.forEach { add(it) }
            })
        }
    }
}
