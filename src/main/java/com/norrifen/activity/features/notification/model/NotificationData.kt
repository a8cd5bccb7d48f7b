package com.norrifen.activity.features.notification.model

/** An offer notification that a sign-in was started from. */
data class NotificationData(
    val id: String?, val title: String, val body: String, val imageUrl: String, val packageId: String, val treatmentCode: String
)
