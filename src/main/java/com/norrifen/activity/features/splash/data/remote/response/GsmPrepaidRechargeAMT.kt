/*
 * Gson model for one prepaid recharge amount option, with Arabic and English currency text and
 * description; amount, isRecommended and status all arrive as strings.
 */
package com.norrifen.activity.features.splash.data.remote.response

import com.google.gson.annotations.SerializedName

data class GsmPrepaidRechargeAMT(
    @field:SerializedName("amount") val amount: String,
    @field:SerializedName("currencyTextAr") val currencyTextAr: String,
    @field:SerializedName("currencyTextEn") val currencyTextEn: String,
    @field:SerializedName("descAr") val descAr: String,
    @field:SerializedName("descEn") val descEn: String,
    @field:SerializedName("isRecommended") val isRecommended: String,
    @field:SerializedName("status") val status: String
)
