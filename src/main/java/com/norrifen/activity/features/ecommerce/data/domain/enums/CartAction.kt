/*
 * Names the three cart operations, each carrying a capitalised string value.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class CartAction(val value: String){
    ADD("Add"),UPDATE("Update"),DELETE("Delete")
}
