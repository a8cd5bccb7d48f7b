package com.norrifen.activity.features.shop.data.remote.response

/** The product catalog tree: nodes with content whose attributes carry values. */
class CatalogResponse(val catalog: CatalogNode? = null) {

    class CatalogNode(val nodeId: String = "", val children: List<CatalogNode>? = null, val content: List<Content>? = null)

    class Content(val attributes: List<Attribute>? = null)

    class Attribute(val dropdownList: String? = null)

    companion object {
        fun empty() = CatalogResponse()
    }
}
