/* Stand-in backend routes of the home screens: the special offer that a push announces. */
package com.norrifen.stub

fun StubServer.dashboardRoutes() {
    route("GET", "/special-offer") {
        data.getAsJsonArray("specialOffers").map { it.asJsonObject }.firstOrNull { it["status"].asString == "ACTIVE" }
            ?: error(404, "MBE_404", "No special offer now")
    }
}
