package com.norrifen.activity.modules.subscriptions.model

/** A line on the signed-in account. */
data class Subscription(val msisdn: String = "")
