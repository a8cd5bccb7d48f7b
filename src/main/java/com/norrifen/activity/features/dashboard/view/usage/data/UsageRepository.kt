/*
 * Declares the usage request and response shapes, the Retrofit endpoint that posts a request, and
 * a repository that turns the call's result into an Either of Failure or response.
 */
package com.norrifen.activity.features.dashboard.view.usage.data

import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.BaseRepository
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/** Dates are YYYYMMDD, both ends included. */
data class UsageRequest(val msisdn: String?, val startDate: String, val endDate: String)

/**
 * One day's usage. The date uses the same YYYYMMDD form, which the view model parses to place the
 * record on the graph.
 */
data class UsageRecord(val date: String, val dataMb: Float, val voiceMinutes: Int, val sms: Int)

data class UsageResponse(val records: List<UsageRecord>? = null)

interface UsageApi {
    @POST("api/usage")
    fun usage(@Body request: UsageRequest): Call<UsageResponse>
}

interface UsageRepository {
    fun usage(request: UsageRequest): Either<Failure, UsageResponse>

    class Network(retrofit: Retrofit) : UsageRepository, BaseRepository() {
        // The Retrofit proxy is created on the first usage call and then reused.
        private val api by lazy { retrofit.create(UsageApi::class.java) }

        // The mapper passes the body through unchanged, and UsageResponse() is the other value
        // handed to request. UsageViewModel calls this on Dispatchers.IO.
        override fun usage(request: UsageRequest): Either<Failure, UsageResponse> = request(api.usage(request), { it }, UsageResponse())
    }
}
