/*
 * Reads the session's line info again on each call and maps it to the shop's own line type and
 * category, which the shop uses to choose section order.
 */
package com.norrifen.activity.features.shop.view

import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.paymentkit.util.LinePackageCategory
import com.norrifen.paymentkit.util.LineType as SessionLineType

/** The signed-in line's type and category as the shop orders its sections by them. */
class UserTypeProvider(private val sessionProvider: SessionProvider) {

    enum class LineType { PREPAID, POSTPAID }

    enum class LineCategory { GSM, FTTH, OTHER, UNKNOWN }

    fun getLineType(): LineType =
        if (sessionProvider.sessionLineInfo?.lineType == SessionLineType.PREPAID) LineType.PREPAID else LineType.POSTPAID

    fun getLineCategory(): LineCategory = when (sessionProvider.sessionLineInfo?.linePackageCategory) {
        LinePackageCategory.GSM -> LineCategory.GSM
        LinePackageCategory.FTTH -> LineCategory.FTTH
        // CONNECT and LTE both become OTHER. A null or any other category gives UNKNOWN.
        LinePackageCategory.CONNECT, LinePackageCategory.LTE -> LineCategory.OTHER
        else -> LineCategory.UNKNOWN
    }
}
