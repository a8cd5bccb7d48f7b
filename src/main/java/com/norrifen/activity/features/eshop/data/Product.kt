package com.norrifen.activity.features.eshop.data

/** An e-shop product as the product list sends it. */
class Product(private val id: Int = 0, private val name: String = "", private val images: List<Image> = emptyList()) {

    class Image(val src: String = "")

    fun getId() = id
    fun getName() = name
    fun getImages() = images
}
