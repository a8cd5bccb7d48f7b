/*
 * Stand-in for the operator's backend, which can't be had here: a small JDK HttpServer on a free
 * port of 127.0.0.1 whose in-memory state comes from stubs/server/data.json. Each feature adds
 * its endpoints in a file of its own beside this one (fun StubServer.xxxRoutes()), listed in init.
 */
package com.norrifen.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer(dataFile: File = File("stubs/server/data.json")) {

    /** One request: its path, query, JSON body and headers. */
    class Call(val path: String, val query: Map<String, String>, val body: JsonObject, val headers: Map<String, String>)

    /** An answer other than 200, with the backend's error fields. */
    class Reply(val status: Int, val body: Any?)

    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val gson = Gson()
    private val routes = mutableMapOf<String, (Call) -> Any?>()
    private var server: HttpServer? = null

    init {
        route("GET", "/downtime") { data["downtime"] }
        usageRoutes()
        dashboardRoutes()
        paymentRoutes()
        loginRoutes()
        searchRoutes()
        accountRoutes()
        servicesKitRoutes()
        neqatyRoutes()
        shopRoutes()
        rechargeRoutes()
        eshopRoutes()
        supportRoutes()
    }

    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes["$method $path"] = handler
    }

    /** A line's customer record (id, name, balance, services), the one sign-in and the shop both read. */
    fun customer(msisdn: String): JsonObject? = data.getAsJsonObject("lineAccounts")?.getAsJsonObject(local(msisdn))

    /** A line of "lines" (its type, category and ID number), the one sign-in and account recovery both read. */
    fun line(msisdn: String): JsonObject? = data.getAsJsonArray("lines").map { it.asJsonObject }.firstOrNull { it["msisdn"].asString == local(msisdn) }

    /** A number in the form the data keeps (05XXXXXXXX), from any form the app's forms accept (5XXXXXXXX, 9665XXXXXXXX). */
    fun local(msisdn: String) = msisdn.removePrefix("966").removePrefix("0").let { if (it.isEmpty()) it else "0$it" }

    fun error(status: Int, code: String, message: String) =
        Reply(status, mapOf("errorCode" to code, "errorMessage" to message))

    /** Starts on a free port and gives the base URL. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() = server?.stop(0)

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery?.split("&")?.filter { it.contains("=") }?.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        } ?: emptyMap()
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val headers = exchange.requestHeaders.mapValues { it.value.first() }
        val handler = routes["${exchange.requestMethod} ${uri.path}"]
        val result = try {
            handler?.invoke(Call(uri.path, query, body, headers)) ?: error(404, "NOT_FOUND", uri.path)
        } catch (e: Exception) {
            error(500, "SERVER_ERROR", e.toString())
        }
        val status = if (result is Reply) result.status else 200
        val bytes = gson.toJson(if (result is Reply) result.body else result).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
