/*
 * Lists the outcomes a track-order step reports to the screen when it fails.
 */
package com.norrifen.serviceskit.scope.eCommerce.journey.trackOrder.domain.model

import com.norrifen.serviceskit.core.scenario.Scenario

sealed class TrackOrderScenario : Scenario {
    object InvalidOtp : TrackOrderScenario()
    object RequestFailed : TrackOrderScenario()
}
