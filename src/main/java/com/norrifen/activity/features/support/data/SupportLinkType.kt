/*
 * Lists the three kinds of support link: phone, email and URL.
 */
package com.norrifen.activity.features.support.data

enum class SupportLinkType {
    PHONE,
    EMAIL,
    URL
}
