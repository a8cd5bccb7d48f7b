package com.norrifen.activity.features.oauth2.data.remote.response

import com.google.gson.annotations.SerializedName

/** An OAuth token; timestampReceived is set by the app when the token arrives. */
data class TokenResponse(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("timestampReceived") val timestampReceived: Long
)
