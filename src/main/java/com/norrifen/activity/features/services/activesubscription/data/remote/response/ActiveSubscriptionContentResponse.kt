/*
 * Holds the content subscriptions from the response and returns a null list as an empty one, so
 * callers need no null check.
 */
package com.norrifen.activity.features.services.activesubscription.data.remote.response

/** The line's content subscriptions. */
class ActiveSubscriptionContentResponse(private val contents: List<Content>? = null) {

    class Content(val productId: String = "", val nameEn: String = "", val nameAr: String = "", val price: String = "")

    fun contents(): List<Content> = contents ?: emptyList()
}
