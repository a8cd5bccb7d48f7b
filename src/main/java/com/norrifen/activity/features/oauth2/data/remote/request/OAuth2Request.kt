package com.norrifen.activity.features.oauth2.data.remote.request

import com.google.gson.annotations.SerializedName
import com.norrifen.activity.features.oauth2.domain.GrantType

/** A request to the OAuth token endpoint. */
data class OAuth2Request(
    @SerializedName("grant_type") val grantType: GrantType,
    @SerializedName("refresh_token") val refreshToken: String = ""
)
