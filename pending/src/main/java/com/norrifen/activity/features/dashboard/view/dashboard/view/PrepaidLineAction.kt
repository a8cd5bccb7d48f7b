/*
 * No-argument action that asks the dashboard fragment to open the prepaid line screen, but only
 * when the entity given at construction is a prepaid line.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import com.norrifen.activity.features.dashboard.view.dashboard.data.response.OutStandingEntity
import com.norrifen.activity.features.payment.util.LineType

internal class PrepaidLineAction(
    private val outStandingEntity: Any,
    private val fragment: DashBoardFragmentCompose
) : () -> Unit {

    private fun handlePrepaidLine() {
        // The entity is typed Any and cast here, so a value that is not an OutStandingEntity
        // throws ClassCastException on invoke, not at construction; other line types do nothing.
        if ((outStandingEntity as OutStandingEntity).lineType == LineType.PREPAID) {
            fragment.openPrepaidLine()
        }
    }

    override fun invoke() {
        handlePrepaidLine()
    }
}
