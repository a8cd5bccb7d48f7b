/*
 * Forwards each SupportApi call to a Retrofit-generated proxy, giving the repository a concrete
 * class to depend on.
 */
package com.norrifen.activity.features.support.data.remote

import com.norrifen.activity.features.support.data.remote.response.HelpSectionResponse
import com.norrifen.activity.features.support.data.remote.response.SupportResponse
import retrofit2.Call
import retrofit2.Retrofit

class SupportService(retrofit: Retrofit) : SupportApi {

  /**
   * The proxy is built on first use, so constructing this service does not yet call Retrofit's
   * create.
   */
  private val supportApi: SupportApi by lazy { retrofit.create(SupportApi::class.java) }

  override fun getHelpSectionDetails(): Call<HelpSectionResponse> {
    return supportApi.getHelpSectionDetails()
  }

  override fun getSupportDetails(): Call<SupportResponse> {
    return supportApi.getSupportDetails()
  }
}
