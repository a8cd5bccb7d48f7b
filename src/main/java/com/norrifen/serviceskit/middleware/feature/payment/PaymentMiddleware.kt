/*
 * Posts JSON to the payment journey's backend and turns each answer into an ApiResult. The private
 * post is the one path every call takes. It builds the PAYMENT journey client for the service,
 * sends the body as Gson JSON, and sorts the answer by HTTP status. initPayment remembers the
 * session id the backend returns. confirmPayment falls back to that id when the caller passes an
 * empty one, so an initiate has to succeed on this same instance before such a confirm.
 */
package com.norrifen.serviceskit.middleware.feature.payment

import com.norrifen.networkkit.core.ApiResult
import com.norrifen.networkkit.model.NetworkError
import com.norrifen.networkkit.utils.JsonParser
import com.norrifen.serviceskit.core.JourneyService
import com.norrifen.serviceskit.core.journeys.Journey
import com.norrifen.serviceskit.core.service.Service
import com.norrifen.serviceskit.middleware.feature.payment.model.PaymentPayload
import com.norrifen.serviceskit.services.payment.model.response.PaymentBaseResponse
import com.norrifen.serviceskit.services.payment.model.response.SavedCardsResponse
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent

/** Calls the payment journeys' backend; keeps the session the journey opened for its confirm. */
class PaymentMiddleware(private val service: Service) {

    /** What a middleware call gives: the parsed answer. */
    class Response<T>(val data: T?)

    /**
     * Holds the session from the last initPayment answer that carried one, and stays empty until
     * then. A failed initiate leaves the earlier value in place.
     */
    private var sessionId: String = ""

    /**
     * A 2xx answer is parsed into type and wrapped in Response. A 4xx answer becomes ClientError
     * with the body text, and any other status becomes ServerError with its code and text.
     */
    private suspend fun <T> post(path: String, body: Any, type: Class<T>): ApiResult<Response<T>> = try {
        val client = JourneyService.journeyClient(service, Journey.PAYMENT)
        // A new client is built for each call and closed by use once the post returns.
        val response = client.use {
            it.post(path) { setBody(TextContent(JsonParser.gson.toJson(body), ContentType.Application.Json)) }
        }
        val text = response.bodyAsText()
        when (response.status.value) {
            in 200..299 -> ApiResult.Success(Response(JsonParser.gson.fromJson(text, type)))
            in 400..499 -> ApiResult.Failure(NetworkError.ClientError(text))
            else -> ApiResult.Failure(NetworkError.ServerError(response.status.value, text))
        }
    } catch (e: Exception) {
        // Any exception in the try becomes ConnectionError, including a Gson parse failure on a
        // 2xx body, not only a network fault.
        ApiResult.Failure(NetworkError.ConnectionError(e))
    }

    /**
     * The journey field is the simple class name of the payload's journey type, for example
     * "RechargeAndPayBillJourney". Renaming a PaymentJourneyType subclass changes what the backend
     * receives.
     */
    suspend fun initPayment(payload: PaymentPayload): ApiResult<Response<PaymentBaseResponse>> =
        post("serviceskit/payment/initiate", mapOf("journey" to payload.journeyType::class.simpleName, "payload" to payload),
            PaymentBaseResponse::class.java).also { result ->
            (result as? ApiResult.Success)?.value?.data?.data?.sessionId?.let { sessionId = it }
        }

    /**
     * When sessionId is empty, the id stored by initPayment is sent instead. A ConfirmPayment
     * built with an empty sessionId and orderId "o1" therefore confirms the last session opened
     * here.
     */
    suspend fun confirmPayment(sessionId: String, orderId: String, recommendation: String): ApiResult<Response<PaymentBaseResponse>> =
        post("serviceskit/payment/confirm", mapOf("sessionId" to sessionId.ifEmpty { this.sessionId }, "orderId" to orderId,
            "recommendation" to recommendation), PaymentBaseResponse::class.java)

    /**
     * Posts an empty map, sent as {}, and unwraps Response. A successful answer whose body parsed
     * to null is turned into a ClientError failure.
     */
    suspend fun savedCards(): ApiResult<SavedCardsResponse> = when (val result = post("serviceskit/payment/cards", emptyMap<String, String>(), SavedCardsResponse::class.java)) {
        is ApiResult.Success -> result.value.data?.let { ApiResult.Success(it) } ?: ApiResult.Failure(NetworkError.ClientError(""))
        is ApiResult.Failure -> result
    }
}
