/*
 * Lists four operators, each carrying its display name string.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class MNPOperators(val value: String){
    STC("STC"),ZAIN("Zain"),LEBARA("Lebara"),VERGIN("Virgin")
}
