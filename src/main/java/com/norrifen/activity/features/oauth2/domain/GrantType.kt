/*
 * Gson writes these values as "password" and "refresh_token", not as the constant names.
 */
package com.norrifen.activity.features.oauth2.domain

import com.google.gson.annotations.SerializedName

enum class GrantType {
    @SerializedName("password") PASSWORD,
    @SerializedName("refresh_token") REFRESH_TOKEN
}
