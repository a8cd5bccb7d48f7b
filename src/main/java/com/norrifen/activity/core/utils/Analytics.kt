package com.norrifen.activity.core.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

enum class AnalyticsCategory { ACCOUNT_MANAGEMENT }

enum class AnalyticsEvent { AccMgtOTP }

/** App events, written to the device log (no analytics service is part of this program). */
object Analytics {
    fun logEvent(category: AnalyticsCategory, event: AnalyticsEvent) = Log.i("Analytics", "${category.name}: ${event.name}")
}

object FirebaseHelper {
    fun trackScreen(activity: Activity) = Log.i("Analytics", "screen: ${activity.javaClass.simpleName}")
}

object SmsRetrieverHelper {
    /** A Huawei device without Google services: its SMS codes are typed by hand. */
    fun isHms(context: Context): Boolean = installed(context, "com.huawei.hwid") && !installed(context, "com.google.android.gms")

    private fun installed(context: Context, name: String) =
        try { context.packageManager.getPackageInfo(name, 0); true } catch (e: PackageManager.NameNotFoundException) { false }
}
