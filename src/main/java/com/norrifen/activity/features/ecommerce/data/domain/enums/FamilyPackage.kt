/*
 * Holds the single family package entry and its lowercase type string.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class FamilyPackage(val type: String) {
    PACKAGE("familypackage")
}
