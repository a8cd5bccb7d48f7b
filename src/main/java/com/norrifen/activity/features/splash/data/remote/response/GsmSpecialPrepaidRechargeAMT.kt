/*
 * Gson model for the special prepaid recharge block: an Arabic and English disclaimer and a list
 * of SpecialRechargeAMT entries.
 */
package com.norrifen.activity.features.splash.data.remote.response

import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.norrifen.activity.features.splash.data.local.SpecialRechargeConverter

data class GsmSpecialPrepaidRechargeAMT(
    @field:SerializedName("desclaimerEn")  val desclaimerEn : String,
    @field:SerializedName("desclaimerAr")  val desclaimerAr : String,
    @field:SerializedName("rechargeAmtInfo") @TypeConverters(SpecialRechargeConverter::class)
    var specialRechargeAmt: List<SpecialRechargeAMT>){
    companion object {
        /**
         * Each call builds a new ArrayList, so callers never share one list.
         */
        fun empty() = GsmSpecialPrepaidRechargeAMT("","", ArrayList())
    }

}
