/*
 * Builds the X-Algolia-Agent request parameter from the InstantSearchAndroid agent string, adding
 * "; " and the telemetry schema only when one is present.
 */
package com.algolia.instantsearch.searcher.internal

import com.algolia.instantsearch.extension.telemetrySchema
import com.algolia.instantsearch.util.algoliaAgent
import com.algolia.search.transport.RequestOptions

internal val withAlgoliaAgent: RequestOptions.() -> Unit = {
    parameter("X-Algolia-Agent", buildString {
        append(algoliaAgent("InstantSearchAndroid"))
        telemetrySchema()?.let { append("; $it") }
    })
}
