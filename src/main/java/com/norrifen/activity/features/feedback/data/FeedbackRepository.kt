/*
 * Posts a feedback vote together with its source, which may be null. It checks the network first:
 * when offline it returns Left(Failure.NetworkConnection) without building or sending a request.
 * Otherwise the call goes through BaseRepository.request, with FeedbackResponse() (id 0) as the
 * fallback.
 */
package com.norrifen.activity.features.feedback.data

import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.core.platform.NetworkHandler
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

data class FeedbackRequest(val helpful: Boolean, val source: String?)
data class FeedbackResponse(val id: Int = 0)

interface FeedbackApi {
    @POST("feedback")
    fun send(@Body request: FeedbackRequest): Call<FeedbackResponse>
}

class FeedbackRepository(private val networkHandler: NetworkHandler, retrofit: Retrofit) : BaseRepository() {
    private val api = retrofit.create(FeedbackApi::class.java)

    /**
     * Comparing with == true treats a null isConnected the same as false, so both count as
     * offline.
     */
    fun send(helpful: Boolean, source: String?): Either<Failure, FeedbackResponse> =
        if (networkHandler.isConnected == true) request(api.send(FeedbackRequest(helpful, source)), { it }, FeedbackResponse())
        else Either.Left(Failure.NetworkConnection())
}
