/*
 * Calls the account sync endpoints: request an SMS code, validate it, join lines, and list the
 * account's lines. Each method first checks connectivity through online, then passes the Retrofit
 * call to BaseRepository's request.
 */
package com.norrifen.activity.features.account.data

import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.core.platform.NetworkHandler
import com.norrifen.activity.features.account.data.remote.response.SyncLinesResponse
import com.norrifen.activity.features.account.data.remote.response.ValidateUserResponse
import com.norrifen.activity.modules.subscriptions.model.Subscription
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The sync endpoints take a string map as body; only lines sends the token header.
 */
interface AccountApi {
    @POST("account/sync/otp")
    fun requestOtp(@Body body: Map<String, String>): Call<Unit>

    @POST("account/sync/validate")
    fun validate(@Body body: Map<String, String>): Call<ValidateUserResponse>

    @POST("account/sync/lines")
    fun syncLines(@Body body: Map<String, String>): Call<SyncLinesResponse>

    @GET("account/lines")
    fun lines(@Header("Authorization") authorization: String): Call<List<Subscription>>
}

/** Lines found by ID number and joined to the account after an SMS code. */
class AccountRepository(private val networkHandler: NetworkHandler, retrofit: Retrofit) : BaseRepository() {
    /**
     * Created eagerly when the repository is built.
     */
    private val api = retrofit.create(AccountApi::class.java)

    /**
     * An isConnected value of null or false gives NetworkConnection without making the call.
     */
    private fun <T> online(block: () -> Either<Failure, T>) =
        if (networkHandler.isConnected == true) block() else Either.Left(Failure.NetworkConnection())

    /**
     * The empty body is mapped to true on success.
     */
    fun requestOtp(body: Map<String, String>) = online { request(api.requestOtp(body), { true }, Unit) }

    fun validate(body: Map<String, String>) = online { request(api.validate(body), { it }, ValidateUserResponse()) }

    fun syncLines(body: Map<String, String>) = online { request(api.syncLines(body), { it }, SyncLinesResponse()) }

    /**
     * Adds the Bearer scheme: token abc becomes header Bearer abc.
     */
    fun lines(accessToken: String) = online { request(api.lines("Bearer $accessToken"), { it }, emptyList()) }
}
