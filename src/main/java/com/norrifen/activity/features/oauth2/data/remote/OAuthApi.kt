/*
 * Retrofit endpoints that post an OAuth2Request, one returning a TokenResponse and one a Status.
 * AuthViewModel sends the stored refresh token to both.
 */
package com.norrifen.activity.features.oauth2.data.remote

import com.norrifen.activity.features.oauth2.data.remote.request.OAuth2Request
import com.norrifen.activity.features.oauth2.data.remote.response.Status
import com.norrifen.activity.features.oauth2.data.remote.response.TokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface OAuthApi {
    @POST("oauth/token")
    fun token(@Body body: OAuth2Request): Call<TokenResponse>

    @POST("oauth/logout")
    fun logout(@Body body: OAuth2Request): Call<Status>
}
