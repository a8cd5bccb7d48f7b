/*
 * Sends user steps to the New Relic agent as custom events, typed by category or fixed, with the
 * step as an attribute.
 */
package com.norrifen.activity.core.util

import com.newrelic.agent.android.NewRelic

enum class AnalyticsCategory { BILL_PAYMENT, RECHARGE }

enum class AnalyticsEvent { ManualAmt, PaymentStarted }

/** Records the user's steps as custom events of the analytics agent. */
object AnalyticsTracker {
    fun track(category: AnalyticsCategory, event: AnalyticsEvent) {
        // For example, RECHARGE with ManualAmt records type RECHARGE with event=ManualAmt.
        NewRelic.recordCustomEvent(category.name, mapOf<String, Any>("event" to event.name))
    }

    fun trackPaymentEvent(isPrepaidBundle: Boolean, event: AnalyticsEvent, packageType: String) {
        NewRelic.recordCustomEvent("PAYMENT", mapOf<String, Any>("event" to event.name, "prepaidBundle" to isPrepaidBundle, "packageType" to packageType))
    }
}
