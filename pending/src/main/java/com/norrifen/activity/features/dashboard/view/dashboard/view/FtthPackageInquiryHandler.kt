/*
 * Function object that passes a received FTTH package inquiry response to the dashboard fragment
 * it holds, with no processing of its own.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import com.norrifen.activity.features.dashboard.view.dashboard.data.response.FtthDSPPackageInquiryResponse

internal class FtthPackageInquiryHandler(
    private val receiver: DashBoardFragmentCompose
) : (FtthDSPPackageInquiryResponse) -> Unit {

    override operator fun invoke(response: FtthDSPPackageInquiryResponse) {
        receiver.onFtthDSPPackageInquiryReceived(response)
    }
}
