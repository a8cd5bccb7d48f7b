/*
 * Lists the journeys a service scope can be tied to; PAYMENT is the only one.
 */
package com.norrifen.serviceskit.core.journeys

enum class Journey { PAYMENT }
