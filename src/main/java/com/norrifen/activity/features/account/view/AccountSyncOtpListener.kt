/*
 * SyncLinesFragment implements this and registers with AccountSyncOTPDialog to receive failures
 * and the resulting lines.
 */
package com.norrifen.activity.features.account.view

import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.modules.subscriptions.model.Subscription

interface AccountSyncOtpListener {
    fun onFailure(failure: Failure?)
    fun onSubscriptionList(subscriptionList: List<Subscription>)
}
