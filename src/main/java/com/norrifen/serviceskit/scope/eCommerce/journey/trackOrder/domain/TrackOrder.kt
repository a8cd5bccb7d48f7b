package com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain

/** What a confirmed track-order code does. */
enum class Action { CHANGE_DELIVER, CHANGE_EMAIL, CANCEL_MNP_TRANSFER }

/** One of the customer's orders as order tracking lists it. */
class TrackOrderItem(val orderId: String = "", val status: String = "", val deliveryAddress: String = "")
