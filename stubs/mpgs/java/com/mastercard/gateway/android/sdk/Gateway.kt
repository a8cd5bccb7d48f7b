/* Stand-in for the Mastercard Payment Gateway Services Android SDK (not on Maven Central): puts a card on a gateway session and runs its 3-D Secure authentication, over HTTP against the gateway at the given base URL. */
package com.mastercard.gateway.android.sdk

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL

enum class AuthenticationRecommendation { PROCEED, DO_NOT_PROCEED }

class Gateway(private val baseUrl: String) {

    private fun post(path: String, body: Map<String, String>): JsonObject? {
        val connection = URL(baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return if (connection.responseCode == 200) Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java) else null
    }

    /** Puts the card on the session; false when the gateway refuses it. */
    fun updateSession(sessionId: String, card: Map<String, String>): Boolean =
        post("gateway/mpgs/session", card + ("sessionId" to sessionId)) != null

    /** Runs the payer's 3-D Secure authentication for the session's card. */
    fun authenticate(sessionId: String): AuthenticationRecommendation =
        post("gateway/mpgs/authenticate", mapOf("sessionId" to sessionId))?.get("recommendation")?.asString
            ?.let { AuthenticationRecommendation.valueOf(it) } ?: AuthenticationRecommendation.DO_NOT_PROCEED
}
