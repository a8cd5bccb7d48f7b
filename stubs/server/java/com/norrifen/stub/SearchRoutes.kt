package com.norrifen.stub

/** The searchable catalogue (the app's features with keywords and target URIs), content pages, and the help section's support entries. */
fun StubServer.searchRoutes() {
    route("GET", "/api/search/catalogue") { data["searchCatalogue"] }
    route("GET", "/api/search/content") { data["searchContent"] }
    route("GET", "/api/digital/v1/data/mappings") { call ->
        if (call.query["catalogKey"] == "SUPPORT_LIST") data["helpSection"] else error(404, "MBE_404", "Unknown catalogue key")
    }
}
