package com.norrifen.serviceskit.scope.eCommerce.journey.base.domain

import java.util.UUID

object ECommerceApiHelper {
    /** A new id for each request, so the backend can trace it. */
    fun generateXTransactionId(): String = UUID.randomUUID().toString()
}
