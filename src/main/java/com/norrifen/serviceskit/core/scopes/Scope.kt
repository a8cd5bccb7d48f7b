package com.norrifen.serviceskit.core.scopes

import com.norrifen.serviceskit.core.journeys.Journey

/** Where a journey is served: base URL and headers every call carries. */
class Scope(val journey: Journey, val environment: Environment) {
    class Environment(val url: String, val customHeaders: Map<String, String> = emptyMap())
}
