/*
 * Fetches the special offer with a GET, but only when the network handler reports a connection.
 */
package com.norrifen.activity.features.onboarding.data

import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.core.platform.NetworkHandler
import com.norrifen.activity.features.splash.data.remote.response.SpecialRechargeAMT
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET

interface SpecialOfferApi {
    @GET("special-offer")
    fun specialOffer(): Call<SpecialRechargeAMT?>
}

/** The special offer that a push announces. */
class SpecialOfferRepository(private val networkHandler: NetworkHandler, retrofit: Retrofit) : BaseRepository() {
    private val api = retrofit.create(SpecialOfferApi::class.java)

    /**
     * A null isConnected counts as offline, so no request is made and a NetworkConnection failure
     * is returned.
     */
    fun specialOffer(): Either<Failure, SpecialRechargeAMT?> =
        if (networkHandler.isConnected == true) request(api.specialOffer(), { it }, null)
        else Either.Left(Failure.NetworkConnection())
}
