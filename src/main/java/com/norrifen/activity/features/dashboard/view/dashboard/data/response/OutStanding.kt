package com.norrifen.activity.features.dashboard.view.dashboard.data.response

/** A line's balance (prepaid) or unpaid bill (postpaid). */
class OutStandingEntity(private val outstandingAmount: String? = null) {
    fun getOutstandingAmount() = outstandingAmount
}

/** The amount due on a fibre line. */
class PostpaidOutstandingInquiryResponse(private val dueAmount: String? = null) {
    fun getDueAmount() = dueAmount
}
