package com.norrifen.serviceskit.usecase.payment.model

/** Confirms the journey's payment; an empty session id means the one the journey opened. */
class ConfirmPayment(val sessionId: String, val orderId: String, val recommendation: String)
