/*
 * Gson model for one buy-more link entry, holding Arabic and English versions of its icon, link
 * and title, plus a key and a status string.
 */
package com.norrifen.activity.features.splash.data.remote.response

import com.google.gson.annotations.SerializedName

data class BuyMoreLinksInfo(
    @field:SerializedName("key") val key: String = "",
    @field:SerializedName("iconAr") val iconAr: String,
    @field:SerializedName("iconEn") val iconEn: String,
    @field:SerializedName("linkAr") val linkAr: String,
    @field:SerializedName("linkEn") val linkEn: String,
    @field:SerializedName("status") val status: String,
    @field:SerializedName("titleAr") val titleAr: String,
    @field:SerializedName("titleEn") val titleEn: String
)
