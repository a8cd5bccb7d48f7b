package com.norrifen.stub

import com.google.gson.JsonObject
import java.util.UUID

/**
 * Sign-in by username and password, registration, and forgotten password or username over the
 * accounts in data.json (each tied to a line by its mobile number). What is "sent" by SMS or e-mail
 * lands in the outbox, where tests read it back.
 */
fun StubServer.accountRoutes() {
    fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
    fun fail(status: Int, code: String) = error(status, code, data.getAsJsonObject("messages").getAsJsonObject("EN").get(code).asString)
    fun accounts() = data.getAsJsonArray("accounts").map { it.asJsonObject }
    fun named(username: String) = accounts().firstOrNull { it.str("username").equals(username, ignoreCase = true) }
    fun send(channel: String, account: JsonObject, text: String): Any {
        val to = when (channel) {
            "SMS" -> account.str("msisdn")
            "EMAIL" -> account.str("email")
            else -> return fail(400, "MBE_400")
        }
        if (to.isEmpty()) return fail(409, "MBE_FP_02")
        data.getAsJsonArray("outbox").add(JsonObject().apply { addProperty("to", to); addProperty("channel", channel); addProperty("text", text) })
        return mapOf("statusCode" to "MBE_000", "statusMessage" to "Success")
    }

    route("POST", "/auth/login") { call ->
        val account = named(call.body.str("username"))
        if (account == null || account.str("password") != call.body.str("password")) return@route fail(401, "MBE_301")
        val token = JsonObject().apply {
            addProperty("msisdn", account.str("msisdn")); addProperty("accessToken", UUID.randomUUID().toString())
            addProperty("refreshToken", UUID.randomUUID().toString())
        }
        data.getAsJsonArray("tokens").add(token)
        val line = line(account.str("msisdn"))
        mapOf("accessToken" to token.str("accessToken"), "refreshToken" to token.str("refreshToken"), "tokenType" to "bearer",
            "msisdn" to account.str("msisdn"), "lineType" to line?.str("lineType"), "lineCategory" to line?.str("lineCategory"),
            "customerId" to customer(account.str("msisdn"))?.get("customerId")?.asString, "name" to customer(account.str("msisdn"))?.get("name")?.asString)
    }
    // A username of 3 to 14 letters, digits, dots or underscores, starting with a letter; a password
    // of 8 or more characters with a small letter, a capital and a digit.
    route("POST", "/auth/register") { call ->
        val username = call.body.str("USER_NAME")
        val password = call.body.str("PASSWORD")
        when {
            !Regex("[A-Za-z][A-Za-z0-9._]{2,13}").matches(username) -> fail(400, "MBE_RG_02")
            !Regex("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,}").matches(password) -> fail(400, "MBE_RG_03")
            named(username) != null -> fail(409, "MBE_RG_01")
            else -> {
                data.getAsJsonArray("accounts").add(JsonObject().apply {
                    addProperty("username", username); addProperty("password", password); addProperty("email", call.body.str("EMAIL"))
                })
                mapOf("statusCode" to "MBE_000", "statusMessage" to "Success")
            }
        }
    }
    route("POST", "/auth/forgot-password") { call ->
        val account = named(call.body.str("username"))?.takeIf { it.str("msisdn") == local(call.body.str("msisdn")) }
            ?: return@route fail(404, "MBE_FP_01")
        val code = (100000..999999).random().toString()
        account.addProperty("resetCode", code)
        send(call.body.str("channel"), account, "Your password reset code is $code")
    }
    route("POST", "/auth/forgot-username") { call ->
        val account = accounts().firstOrNull {
            it.str("msisdn") == local(call.body.str("msisdn")) && line(it.str("msisdn"))?.str("idNumber") == call.body.str("nationalId")
        } ?: return@route fail(404, "MBE_FU_01")
        send(call.body.str("channel"), account, "Your username is ${account.str("username")}")
    }
}
