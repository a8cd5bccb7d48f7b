package com.norrifen.paymentkit.services

import com.norrifen.paymentkit.model.PaymentRequest
import com.norrifen.paymentkit.mpgs.MPGSService
import com.norrifen.paymentkit.viewmodel.PaymentViewModel

/** A processing service whose card goes through the MPGS card gateway. */
interface WithMpgsSession {
    suspend fun updateMPGSSession(card: PaymentRequest.Card, refId: String, sessionId: String): Boolean =
        MPGSService.updateSession(card, refId, sessionId)

    suspend fun authenticateMPGS(): Boolean = MPGSService.authenticate()
}

/** A processing service paid in instalments through Tamara. */
interface WithTamaraSession {
    suspend fun updateTamaraSession(
        paymentUrl: String,
        orderId: String,
        card: PaymentRequest.Card,
        refId: String,
        sessionId: String,
        viewModel: PaymentViewModel
    ): Boolean
}
