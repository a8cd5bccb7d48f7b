package com.norrifen.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/** Sign-in by mobile number: quick login with an SMS code, the ID check, OAuth tokens and error texts. */
fun StubServer.loginRoutes() {
    fun list(name: String): JsonArray = data.getAsJsonArray(name)
    fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
    fun fail(status: Int, code: String) = error(status, code, data.getAsJsonObject("messages").getAsJsonObject("EN").get(code).asString)
    fun session(msisdn: String, sessionId: String, reference: String) = list("codeSessions").map { it.asJsonObject }
        .firstOrNull { it.str("msisdn") == local(msisdn) && it.str("sessionId") == sessionId && it.str("reference") == reference }
    // A new 4-digit code for the session, "sent by SMS": the phone reads it from the outbox.
    fun sendCode(session: JsonObject) {
        val code = (1000..9999).random().toString()
        session.addProperty("code", code)
        list("outbox").add(JsonObject().apply { addProperty("to", session.str("msisdn")); addProperty("text", "Your sign-in code is $code") })
    }
    fun quickAccess(session: JsonObject) = mapOf("quickAccess" to mapOf("sessionId" to session.str("sessionId"), "reference" to session.str("reference")))
    fun signIn(line: JsonObject): Any {
        val token = JsonObject().apply {
            addProperty("msisdn", line.str("msisdn")); addProperty("accessToken", UUID.randomUUID().toString())
            addProperty("refreshToken", UUID.randomUUID().toString())
        }
        list("tokens").add(token)
        return mapOf("accessToken" to token.str("accessToken"), "refreshToken" to token.str("refreshToken"), "tokenType" to "bearer",
            "msisdn" to line.str("msisdn"), "lineType" to line.str("lineType"), "lineCategory" to line.str("lineCategory"),
            "customerId" to customer(line.str("msisdn"))?.get("customerId")?.asString, "name" to customer(line.str("msisdn"))?.get("name")?.asString)
    }

    route("POST", "/auth/quick-login") { call ->
        val line = line(call.body.str("msisdn")) ?: return@route fail(404, "MBE_302")
        val session = JsonObject().apply {
            addProperty("msisdn", line.str("msisdn")); addProperty("sessionId", UUID.randomUUID().toString())
            addProperty("reference", UUID.randomUUID().toString().take(8))
        }
        list("codeSessions").add(session)
        sendCode(session)
        quickAccess(session)
    }
    route("POST", "/auth/otp/resend") { call ->
        val session = session(call.body.str("msisdn"), call.body.str("sessionId"), call.body.str("reference")) ?: return@route fail(401, "MBE_305")
        sendCode(session)
        quickAccess(session)
    }
    route("POST", "/auth/otp/verify") { call ->
        val body = call.body
        val session = session(body.str("msisdnNumber"), body.str("otpToken"), body.str("transactionId")) ?: return@route fail(401, "MBE_305")
        if (session.str("code") != body.str("pinCode")) return@route fail(400, "MBE_303")
        list("codeSessions").remove(session)
        signIn(line(session.str("msisdn"))!!)
    }
    route("POST", "/auth/id-login") { call ->
        val line = line(call.body.str("msisdn")) ?: return@route fail(404, "MBE_302")
        if (line.str("idNumber") != call.body.str("idNumber")) return@route fail(401, "MBE_304")
        signIn(line)
    }
    route("POST", "/oauth/token") { call ->
        if (call.body.str("grant_type") != "refresh_token") return@route fail(400, "MBE_400")
        val token = list("tokens").map { it.asJsonObject }.firstOrNull { it.str("refreshToken") == call.body.str("refresh_token") }
            ?: return@route fail(401, "MBE_401")
        token.addProperty("accessToken", UUID.randomUUID().toString())
        mapOf("access_token" to token.str("accessToken"), "refresh_token" to token.str("refreshToken"), "token_type" to "bearer")
    }
    route("POST", "/oauth/logout") { call ->
        list("tokens").map { it.asJsonObject }.filter { it.str("refreshToken") == call.body.str("refresh_token") }.forEach { list("tokens").remove(it) }
        mapOf("statusCode" to "MBE_000", "statusMessage" to "Success")
    }
    route("GET", "/customers") { call ->
        val line = line(call.query["msisdn"] ?: "") ?: return@route fail(404, "MBE_302")
        val lines = listOf(line) + list("lines").map { it.asJsonObject }.filter { it.str("idNumber") == line.str("idNumber") && it != line }
        mapOf("listOfMSISDN" to lines.map { mapOf("msisdn" to it.str("msisdn"), "customerType" to it.str("customerType"), "lineType" to it.str("lineType")) })
    }
    route("GET", "/errors") { call -> data.getAsJsonObject("messages").get(call.query["lang"] ?: "EN") }
}
