/*
 * Broadcasts payment events to collectors of _bus; with no collector, an emitted event is dropped.
 */
package com.norrifen.paymentkit.shared

import com.norrifen.paymentkit.model.PaymentEvent
import kotlinx.coroutines.flow.MutableSharedFlow

object PaymentEventsBus {
    val _bus = MutableSharedFlow<PaymentEvent>()

    suspend fun notify(event: PaymentEvent) = _bus.emit(event)
}
