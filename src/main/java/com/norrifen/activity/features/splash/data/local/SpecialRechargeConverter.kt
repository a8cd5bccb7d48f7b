/*
 * Room type converter that stores a list of SpecialRechargeAMT as one JSON string column and reads
 * it back with Gson.
 */
package com.norrifen.activity.features.splash.data.local

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrifen.activity.features.splash.data.remote.response.SpecialRechargeAMT

/** Stores the special recharge amounts as one JSON column. */
class SpecialRechargeConverter {

    @TypeConverter
    fun fromList(amounts: List<SpecialRechargeAMT>): String = Gson().toJson(amounts)

    @TypeConverter
    fun toList(json: String): List<SpecialRechargeAMT> =
        Gson().fromJson(json, object : TypeToken<List<SpecialRechargeAMT>>() {}.type)
}
