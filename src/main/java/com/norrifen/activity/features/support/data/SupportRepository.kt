/*
 * Fetches help section and support details from the remote service only when the network handler
 * reports a connection. Otherwise each call returns a network connection failure without touching
 * the service. When connected, the Network implementation passes the Retrofit call to the shared
 * request helper along with a mapping function and an empty default response.
 */
package com.norrifen.activity.features.support.data

import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.core.platform.NetworkHandler
import com.norrifen.activity.features.support.data.remote.SupportService
import com.norrifen.activity.features.support.data.remote.response.HelpSectionResponse
import com.norrifen.activity.features.support.data.remote.response.SupportResponse
import com.norrifen.activity.core.exception.Failure

interface SupportRepository {
  fun getHelpSection(): Either<Failure, HelpSectionResponse>
  fun getSupport(): Either<Failure, SupportResponse>

  class Network(
    private val networkHandler: NetworkHandler,
    private val service: SupportService,
  ) : SupportRepository, BaseRepository() {

    override fun getHelpSection(): Either<Failure, HelpSectionResponse> =
      when (networkHandler.isConnected) {
        true ->
          request(
            service.getHelpSectionDetails(),
            { it },
            HelpSectionResponse.empty()
          )
        // A null connection state is treated the same as disconnected, so no service call is
        // created.
        false, null -> Either.Left(Failure.NetworkConnection())
      }

    override fun getSupport(): Either<Failure, SupportResponse> =
      when (networkHandler.isConnected) {
        true ->
          request(service.getSupportDetails(), { it.copy() }, SupportResponse.empty())
        false, null -> Either.Left(Failure.NetworkConnection())
      }
  }
}
