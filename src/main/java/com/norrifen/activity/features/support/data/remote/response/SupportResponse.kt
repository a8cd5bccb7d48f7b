package com.norrifen.activity.features.support.data.remote.response

import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.modules.support.model.response.SupportContact

/** The support details: its entries, like the help section's, and the ways to contact support. */
data class SupportResponse(val supportList: List<Support>? = null, val contacts: List<SupportContact>? = null) : BaseResponse() {
    companion object {
        fun empty() = SupportResponse()
    }
}
