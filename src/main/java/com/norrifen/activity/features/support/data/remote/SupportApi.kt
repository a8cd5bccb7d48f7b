/*
 * Declares the two Retrofit GET endpoints for support data. Each returns a Call that the caller
 * must execute or enqueue.
 */
package com.norrifen.activity.features.support.data.remote

import com.norrifen.activity.features.support.data.remote.response.HelpSectionResponse
import com.norrifen.activity.features.support.data.remote.response.SupportResponse
import retrofit2.Call
import retrofit2.http.GET

interface SupportApi {

  companion object {
    /**
     * Relative path with fixed query parameters, resolved against the Retrofit base URL.
     */
    const val HELP_SECTION_DETAIL = "api/digital/v1/data/mappings?contextId=CTX_APP&catalogKey=SUPPORT_LIST"
    const val GET_SUPPORT_DETAIL = "mobilybe/rest/oth/consumer/app/supportServiceInq"
  }

  @GET(HELP_SECTION_DETAIL)
  fun getHelpSectionDetails(): Call<HelpSectionResponse>

  @GET(GET_SUPPORT_DETAIL)
  fun getSupportDetails(): Call<SupportResponse>
}
