/*
 * Models one special recharge amount from a remote JSON response, pairing Arabic and English text
 * for the currency, the description and the special offer.
 */
package com.norrifen.activity.features.splash.data.remote.response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by their keys, so a missing key leaves a field null despite its non-null type;
 * amount, isRecommended and status stay raw strings.
 */
data class SpecialRechargeAMT(
    @SerializedName("amount")
    val amount: String,
    @SerializedName("currencyTextAr")
    val currencyTextAr: String,
    @SerializedName("currencyTextEn")
    val currencyTextEn: String,
    @SerializedName("descAr")
    val descAr: String,
    @SerializedName("descEn")
    val descEn: String,
    @SerializedName("isRecommended")
    val isRecommended: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("specialOfferEn")
    val specialOfferEn: String,
    @SerializedName("specialOfferAr")
    val specialOfferAr: String,
    @SerializedName("specialOfferDescEn")
    val specialOfferDescEn: String,
    @SerializedName("specialOfferDescAr")
    val specialOfferDescAr: String

)
