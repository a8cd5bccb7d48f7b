package com.norrifen.activity.core.network

import com.norrifen.activity.core.environment.CURRENT_ENV

/** The e-shop's access token and where its images are served. */
object NetworkConfig {
    private var accessToken: String? = null

    fun setAccessToken(token: String?) { accessToken = token }

    fun getAuthorizationHeader(): String = "Bearer ${accessToken ?: ""}"

    fun getImageBaseUrl(): String = CURRENT_ENV + "eshop/images/"
}
