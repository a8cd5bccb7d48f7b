package com.norrifen.activity.features.support.data.remote.response

import com.norrifen.activity.core.platform.BaseResponse

/** The support details: its entries, like the help section's. */
data class SupportResponse(val supportList: List<Support>? = null) : BaseResponse() {
    companion object {
        fun empty() = SupportResponse()
    }
}
