package com.norrifen.activity.features.services.internationalroaming.view

import response.ActiveSubscriptionServiceResponse.ActiveServices
import response.SubmanListResponse.ActiveSubman

/** Turns the services list into list items and attaches each service's subscriptions to it. */
object ServiceListMapper {

    fun toItems(services: List<ActiveServices>): List<ActiveServices> = services.filter { it.id.isNotBlank() }

    fun attachSubmans(services: List<ActiveServices>, submans: List<ActiveSubman>) {
        services.forEach { service -> service.submans = submans.filter { it.serviceId == service.id } }
    }
}
