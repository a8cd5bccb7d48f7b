/*
 * Logs payment-kit messages to Android's Log at info or error level, tagged with the category
 * name, or "PaymentKit" when none is given.
 */
package com.norrifen.paymentkit

import android.util.Log
import com.norrifen.utilitykit.common.logging.models.LogCategory

object PaymentKit {
    class Logger {
        fun info(message: String, category: LogCategory? = null) { Log.i(category?.name ?: "PaymentKit", message) }
        fun error(message: String, category: LogCategory? = null) { Log.e(category?.name ?: "PaymentKit", message) }
    }

    val logger = Logger()
}
