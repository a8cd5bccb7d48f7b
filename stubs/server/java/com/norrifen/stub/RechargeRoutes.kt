package com.norrifen.stub

/** Data add-ons for sale: the title in the caller's language, the price and its VAT (15 %). */
fun StubServer.rechargeRoutes() {
    route("GET", "/recharge/addon") { call ->
        val addon = data.getAsJsonArray("dataAddons").map { it.asJsonObject }.firstOrNull { it["id"].asString == call.query["id"] }
            ?: return@route error(404, "MBE_404", "Unknown add-on")
        val arabic = call.headers.entries.firstOrNull { it.key.equals("Accept-Language", true) }?.value == "ar"
        val price = addon["price"].asDouble
        mapOf("id" to addon["id"].asString, "title" to addon[if (arabic) "titleAr" else "titleEn"].asString, "price" to price,
            "vat" to Math.round(price * 15) / 100.0, "type" to addon["type"].asString, "productId" to addon["productId"].asString)
    }
}
