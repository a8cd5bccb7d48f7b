package com.norrifen.activity.core.navigation

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.norrifen.activity.R
import com.norrifen.activity.core.customviews.AppDialogs
import com.norrifen.activity.core.customviews.MessageDialog
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.dashboard.view.dashboard.view.DashboardActivity

class Navigator(private val sessionProvider: SessionProvider) {

    /** Restarts the app from its root screen, which picks the first screen to show. */
    fun navigateToRoot(activity: Activity) {
        activity.startActivity(
            Intent(activity, RouteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    fun navigateToHome(activity: Activity, keepBackStack: Boolean, disablePackages: ArrayList<Parcelable> = ArrayList()) {
        activity.startActivity(
            DashboardActivity.createIntent(activity, false, false, keepBackStack = keepBackStack, disablePackages = disablePackages)
        )
    }

    fun openHome(activity: Activity, shouldFinish: Boolean = false) {
        navigateToHome(activity, false)
        if (shouldFinish) activity.finish()
    }

    fun showDashboard(activity: Activity, keepBackStack: Boolean) = navigateToHome(activity, keepBackStack)

    /** Sign-in: started here once its screens are in the build. */
    fun openLogin(activity: Activity) {
    }

    /** Warns of a rooted device until the user dismisses the warning. */
    fun showSecurityAlertPopup(activity: Activity) {
        AppDialogs.createInfoDialog(
            activity,
            activity.getString(R.string.security_alert_title),
            activity.getString(R.string.security_alert_message),
            activity.getString(R.string.security_alert_dismiss),
            object : MessageDialog.PositiveActionListener {
                override fun onPositiveAction() = sessionProvider.setSecurityAlertDismissed()
            }
        ).apply { setCancelable(false) }.show()
    }
}
