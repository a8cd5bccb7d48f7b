/*
 * Declares the payment backend's Retrofit endpoints and a repository that calls them. Cards, init
 * and confirm carry the user's token as a Bearer header; updateSession, the card gateway call,
 * sends none. Each repository method hands its call to BaseRepository.request with an identity
 * mapping and an empty response object.
 */
package com.norrifen.paymentkit.data.remote

import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.paymentkit.response.CardsResponse
import com.norrifen.paymentkit.response.ConfirmResponse
import com.norrifen.paymentkit.response.GatewayResponse
import com.norrifen.paymentkit.response.PaymentInitResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PaymentApi {
    @POST("payment/cards")
    fun cards(@Header("Authorization") auth: String, @Body body: Map<String, String>): Call<CardsResponse>

    @POST("payment/init")
    fun init(@Header("Authorization") auth: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Call<PaymentInitResponse>

    /** The card gateway: puts the card on the payment's session and gives the bank's 3-D Secure page. */
    @POST("gateway/session")
    fun updateSession(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<GatewayResponse>

    @POST("payment/confirm")
    fun confirm(@Header("Authorization") auth: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Call<ConfirmResponse>
}

class PaymentRepository(retrofit: Retrofit) : BaseRepository() {
    private val api = retrofit.create(PaymentApi::class.java)
    /**
     * A token "abc" gives the header value "Bearer abc".
     */
    private fun bearer(token: String) = "Bearer $token"

    /**
     * The third argument is an all-null response of the expected type.
     */
    fun cards(token: String, body: Map<String, String>) = request(api.cards(bearer(token), body), { it }, CardsResponse(null))
    fun init(token: String, body: Map<String, Any?>) = request(api.init(bearer(token), body), { it }, PaymentInitResponse(null, null))
    fun updateSession(body: Map<String, Any?>) = request(api.updateSession(body), { it }, GatewayResponse(null))
    fun confirm(token: String, body: Map<String, Any?>) = request(api.confirm(bearer(token), body), { it }, ConfirmResponse(null, null, null))
}

