package com.norrifen.activity.domain.offers.model

/** An offer made to the line. */
class Offer(val id: String)
