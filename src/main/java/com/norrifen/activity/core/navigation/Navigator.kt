package com.norrifen.activity.core.navigation

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.norrifen.activity.core.providers.SessionProvider

class Navigator(private val sessionProvider: SessionProvider) {

    /** Restarts the app from its root screen, which picks the first screen to show. */
    fun navigateToRoot(activity: Activity) {
        activity.startActivity(
            Intent(activity, RouteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    fun navigateToHome(activity: Activity, keepBackStack: Boolean, disablePackages: ArrayList<Parcelable> = ArrayList()) {
    }
}
