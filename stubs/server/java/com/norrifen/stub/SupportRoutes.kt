/* Stand-in backend routes of support and account: contacts, feedback, and joining lines by ID with an SMS code. */
package com.norrifen.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norrifen.activity.features.support.data.remote.SupportApi
import kotlin.random.Random

/** Messages "sent" by SMS, read back by tests as the phone would receive them. */
val StubServer.outbox: JsonArray
    get() = data.getAsJsonArray("outbox") ?: JsonArray().also { data.add("outbox", it) }

private fun StubServer.obj(name: String): JsonObject = data.getAsJsonObject(name) ?: JsonObject().also { data.add(name, it) }

fun StubServer.supportRoutes() {
    route("GET", "/" + SupportApi.GET_SUPPORT_DETAIL) { mapOf("contacts" to data["supportContacts"]) }

    route("POST", "/feedback") { call ->
        val records = data.getAsJsonArray("feedback") ?: JsonArray().also { data.add("feedback", it) }
        if (call.body["helpful"] == null) return@route error(400, "MBE_400", "No rating")
        records.add(call.body.deepCopy().apply { addProperty("id", records.size() + 1) })
        mapOf("id" to records.size())
    }

    fun fail(status: Int, code: String) = error(status, code, data.getAsJsonObject("messages").getAsJsonObject("EN")[code].asString)
    fun linesOf(id: String?) = data.getAsJsonArray("lines").map { it.asJsonObject }.filter { it["idNumber"].asString == id }.map { it["msisdn"].asString }

    // A code for an ID and one of its lines; a new request replaces the code.
    route("POST", "/account/sync/otp") { call ->
        val id = call.body["idNumber"]?.asString.orEmpty()
        val line = call.body["lineNumber"]?.asString.orEmpty()
        if (line !in linesOf(id)) return@route fail(404, "MBE_306")
        val code = "%04d".format(Random.nextInt(10000))
        obj("syncCodes").addProperty("$id:$line", code)
        outbox.add(JsonObject().apply {
            addProperty("to", call.body["contactNumber"]?.asString.orEmpty()); addProperty("text", "Your code is $code")
        })
        mapOf("sent" to true)
    }
    route("POST", "/account/sync/validate") { call ->
        val key = "${call.body["idNumber"]?.asString}:${call.body["lineNumber"]?.asString}"
        val code = obj("syncCodes")[key]?.asString
        if (code == null || code != call.body["otp"]?.asString) return@route fail(400, "MBE_307")
        obj("syncCodes").remove(key) // a code serves once
        obj("syncValidated").addProperty(key, call.body["accessToken"]?.asString.orEmpty())
        mapOf("valid" to true)
    }
    // After a right code: every line of that ID joins the account of the access token.
    route("POST", "/account/sync/lines") { call ->
        val id = call.body["idNumber"]?.asString
        val key = "$id:${call.body["lineNumber"]?.asString}"
        val token = obj("syncValidated")[key]?.asString ?: return@route fail(403, "MBE_308")
        val lines = linesOf(id)
        val account = obj("accountLines").getAsJsonArray(token) ?: JsonArray().also { obj("accountLines").add(token, it) }
        lines.filter { line -> account.none { it.asString == line } }.forEach { account.add(it) }
        mapOf("userLines" to lines.map { mapOf("msisdn" to it) })
    }
    route("GET", "/account/lines") { call ->
        val token = call.headers.entries.firstOrNull { it.key.equals("Authorization", true) }?.value?.removePrefix("Bearer ")
        obj("accountLines").getAsJsonArray(token ?: "")?.map { mapOf("msisdn" to it.asString) } ?: emptyList<Any>()
    }
}
