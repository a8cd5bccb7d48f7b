/*
 * Declares the Retrofit endpoints for a line's active services, their subscriptions and its
 * content subscriptions, plus the two unsubscribe posts. Each repository method wraps one call in
 * BaseRepository.request, passing an identity transform and a new empty response object of the
 * call's type.
 */
package com.norrifen.activity.features.services.activesubscription.data

import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.features.services.activesubscription.data.remote.response.ActiveSubscriptionContentResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import response.ActiveSubscriptionServiceResponse
import response.SubmanListResponse

/**
 * Lookups send msisdn and customerId as query parameters; the unsubscribes send a map as the
 * request body.
 */
interface ActiveSubscriptionApi {
    @GET("services/active") fun services(@Query("msisdn") msisdn: String, @Query("customerId") customerId: String): Call<ActiveSubscriptionServiceResponse>
    @GET("services/submans") fun submans(@Query("msisdn") msisdn: String, @Query("customerId") customerId: String): Call<SubmanListResponse>
    /**
     * JvmSuppressWildcards keeps the map's value type as Any instead of a wildcard in the Java
     * signature, so Retrofit can resolve a converter for the body.
     */
    @POST("services/unsubscribe") fun unsubscribe(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<BaseResponse>
    @GET("services/contents") fun contents(@Query("msisdn") msisdn: String, @Query("customerId") customerId: String): Call<ActiveSubscriptionContentResponse>
    @POST("services/contents/unsubscribe") fun unsubscribeContent(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<BaseResponse>
}

class ActiveSubscriptionRepository(retrofit: Retrofit) : BaseRepository() {
    /**
     * create builds the interface implementation on the given Retrofit instance.
     */
    private val api = retrofit.create(ActiveSubscriptionApi::class.java)

    fun services(msisdn: String, customerId: String) = request(api.services(msisdn, customerId), { it }, ActiveSubscriptionServiceResponse())
    fun submans(msisdn: String, customerId: String) = request(api.submans(msisdn, customerId), { it }, SubmanListResponse())
    fun contents(msisdn: String, customerId: String) = request(api.contents(msisdn, customerId), { it }, ActiveSubscriptionContentResponse())

    /**
     * A null customerId is still put in the map under its key; postpaid carries the line type as a
     * boolean.
     */
    fun unsubscribe(msisdn: String, customerId: String?, mdmId: String, isPostpaid: Boolean) = request(
        api.unsubscribe(mapOf("msisdn" to msisdn, "customerId" to customerId, "mdmId" to mdmId, "postpaid" to isPostpaid)), { it }, BaseResponse()
    )

    /**
     * lineType arrives as the plain string the view model takes from LineType.
     */
    fun unsubscribeContent(msisdn: String, customerId: String?, productId: String, lineType: String?) = request(
        api.unsubscribeContent(mapOf("msisdn" to msisdn, "customerId" to customerId, "productId" to productId, "lineType" to lineType)), { it }, BaseResponse()
    )
}
