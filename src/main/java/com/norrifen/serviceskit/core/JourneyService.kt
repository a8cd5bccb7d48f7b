/*
 * Builds a Ktor HttpClient for a given service and journey. It finds the Scope whose journey
 * matches, takes the protocol and host from that scope's environment URL, and sets up JSON,
 * default headers and debug-only logging. A new client is built on every journeyClient call.
 */
package com.norrifen.serviceskit.core

import com.norrifen.serviceskit.framework.ServicesKit
import com.norrifen.serviceskit.core.journeys.Journey
import com.norrifen.serviceskit.core.scopes.Scope
import com.norrifen.serviceskit.core.service.Service
import com.norrifen.serviceskit.scope.eCommerce.journey.base.domain.ECommerceApiHelper
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.http.URLProtocol
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal object JourneyService {

    /**
     * find returns the first matching scope, or null when none matches.
     */
    private fun Service.getScope(journey: Journey): Scope? = scope.find { it.journey == journey }

    /**
     * Throws IllegalArgumentException when the service has no scope for this journey.
     */
    fun journeyClient(service: Service, journey: Journey): HttpClient {
        val scope =
            service.getScope(journey) ?: throw IllegalArgumentException("$journey, Scope not found")
        return scope.getClientFromScope()
    }

    private fun Scope.getClientFromScope(): HttpClient {
        val protocol = environment.url.getProtocolFromUrl()
        // The host is checked before the client is built. A URL without "://" gives null here and
        // throws "Invalid URL".
        val host = environment.url.getHostFromUrl()
            ?: throw IllegalArgumentException("Invalid URL")
        return HttpClient {
            // Full logging and a 30-second request timeout are installed only when
            // ServicesKit.isDebug is true.
            if (ServicesKit.isDebug) {
                install(Logging) {
                    level = LogLevel.ALL
                    logger = Logger.SIMPLE
                }
                install(HttpTimeout) {
                    requestTimeoutMillis = 30000 // 30 seconds
                }
            }
            install(ContentNegotiation) {
                json(
                    Json {
                        isLenient = true
                        // Extra response fields are skipped instead of failing deserialization.
                        ignoreUnknownKeys = true
                        prettyPrint = true
                    }
                )
            }
            // Ktor runs this block for each request, so generateXTransactionId is called per
            // request rather than once per client.
            defaultRequest {
                url(environment.url)
                headers.append("lang", ServicesKit.language.name)
                environment.customHeaders.forEach { header ->
                    headers.append(header.key, header.value)
                }
                headers.append("X-Transaction-Id", ECommerceApiHelper.generateXTransactionId())
                url {
                    // This replaces any scheme taken from url(environment.url) with the one
                    // derived above.
                    this.protocol = protocol
                }
            }
            HttpResponseValidator {
            }
        }
    }

    // Host part between "://" and the first '/', or null when the URL has no scheme separator
    private fun String.getHostFromUrl(): String? {
        val afterScheme = split("://").getOrNull(1)
        return afterScheme?.split('/')?.getOrNull(0) ?: afterScheme
    }

    private fun String.getProtocolFromUrl(): URLProtocol {
        return when {
            // Any other scheme, or no scheme, falls back to HTTPS.
            startsWith("https://") -> URLProtocol.HTTPS
            startsWith("http://") -> URLProtocol.HTTP
            else -> URLProtocol.HTTPS
        }
    }
}
