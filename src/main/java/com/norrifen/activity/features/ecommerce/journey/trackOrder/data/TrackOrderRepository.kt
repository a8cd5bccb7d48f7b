/*
 * Defines the order-tracking code endpoints and a repository that posts send and verify requests,
 * wrapping each result through BaseRepository.request.
 */
package com.norrifen.activity.features.ecommerce.journey.trackOrder.data

import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.TrackOrderItem
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * One body for both calls: sendOtp fills only customerId, and verifyOtp only otp and action.
 */
class TrackOrderCodeRequest(val customerId: String? = null, val otp: String? = null, val action: String? = null)

class TrackOrderCodeResponse(val verified: Boolean = false, val orders: List<TrackOrderItem> = emptyList())

interface TrackOrderApi {
    @POST("ecommerce/trackorder/otp/send") fun sendOtp(@Body request: TrackOrderCodeRequest): Call<Unit>
    @POST("ecommerce/trackorder/otp/verify") fun verifyOtp(@Body request: TrackOrderCodeRequest): Call<TrackOrderCodeResponse>
}

/** Order tracking's SMS code: sent to the customer's number, confirmed with the action it allows. */
class TrackOrderRepository(retrofit: Retrofit) : BaseRepository() {
    /**
     * The Retrofit proxy is created when the repository is constructed.
     */
    private val api = retrofit.create(TrackOrderApi::class.java)

    /**
     * Success maps to true whatever the body holds, and Unit is the other value handed to request.
     */
    fun sendOtp(customerId: String) = request(api.sendOtp(TrackOrderCodeRequest(customerId)), { true }, Unit)
    /**
     * Sends no customerId. action is null for a plain check. The response is passed through, with
     * orders defaulting to empty.
     */
    fun verifyOtp(otp: String, action: String?) = request(api.verifyOtp(TrackOrderCodeRequest(otp = otp, action = action)), { it }, TrackOrderCodeResponse())
}
