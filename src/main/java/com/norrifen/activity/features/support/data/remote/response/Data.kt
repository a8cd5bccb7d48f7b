/*
 * Gson fills supportList from "support_list" and policyList from "policyList"; both use Support
 * items and stay null when absent.
 */
package com.norrifen.activity.features.support.data.remote.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(
    @Expose
    @SerializedName("support_list")
    val supportList: List<Support>? = null,
    @Expose
    @SerializedName("policyList")
    val policyList: List<Support>? = null
)
