/*
 * Models one support or policy entry, with every field a nullable string, including index.
 */
package com.norrifen.activity.features.support.data.remote.response

/**
 * Text, destinations and images come as separate Ar and En fields, with no shared fallback.
 */
data class Support(
    val actionDestinationAr: String? = null,
    val actionDestinationEn: String? = null,
    val actionType: String? = null,
    val index: String? = null,
    val key: String? = null,
    val messageDescriptionAr: String? = null,
    val messageDescriptionEn: String? = null,
    val messageSenderTo: String? = null,
    val titleAR: String? = null,
    val titleEN: String? = null,
    val imageEN: String? = null,
    val imageAr: String? = null
)
