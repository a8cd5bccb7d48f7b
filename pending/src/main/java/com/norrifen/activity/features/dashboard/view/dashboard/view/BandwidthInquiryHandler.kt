/*
 * Wraps the dashboard fragment as a function object: invoking it with a bandwidth inquiry response
 * passes that response unchanged to the fragment's success handler.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import com.norrifen.activity.features.dashboard.view.dashboard.data.response.BandwidthInquiryResponse

internal class BandwidthInquiryHandler(
    private val receiver: DashBoardFragmentCompose
) : (BandwidthInquiryResponse) -> Unit {

    override operator fun invoke(response: BandwidthInquiryResponse) {
        receiver.onFiberBandwidthInquirySuccess(response)
    }
}
