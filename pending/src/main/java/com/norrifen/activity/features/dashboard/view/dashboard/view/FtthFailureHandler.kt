/*
 * Function object that passes a failure from the FTTH package inquiry straight to the dashboard
 * fragment's failure handler, adding no logic.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import com.norrifen.activity.core.exception.Failure

internal class FtthFailureHandler(
    private val receiver: DashBoardFragmentCompose
) : (Failure) -> Unit {

    override operator fun invoke(failure: Failure) {
        receiver.handleFtthDSPPackageInquiryFailure(failure)
    }
}
