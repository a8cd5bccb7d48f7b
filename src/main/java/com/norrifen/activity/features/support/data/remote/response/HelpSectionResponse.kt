/*
 * Adds an optional Data payload to the fields inherited from BaseResponse.
 */
package com.norrifen.activity.features.support.data.remote.response

import com.norrifen.activity.core.platform.BaseResponse

data class HelpSectionResponse(
    val data: Data? = null
) : BaseResponse() {
    companion object {
        /**
         * Returns a response whose data is null.
         */
        fun empty() = HelpSectionResponse(null)
    }
}
