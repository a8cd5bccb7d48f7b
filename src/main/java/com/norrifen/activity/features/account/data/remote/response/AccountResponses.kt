/*
 * Account sync response bodies; all-default fields let AccountRepository build empty instances.
 */
package com.norrifen.activity.features.account.data.remote.response

data class ValidateUserResponse(val valid: Boolean = false)

data class SyncLinesResponse(val userLines: ArrayList<Line>? = null) {
    data class Line(val msisdn: String = "")
}
