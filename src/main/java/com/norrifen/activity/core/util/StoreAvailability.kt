/*
 * Checks whether one app store package is installed by asking the package manager for its info.
 */
package com.norrifen.activity.core.util

import android.content.Context
import android.content.pm.PackageManager

object StoreAvailability {
    /** The Huawei app store is installed. */
    fun isHuaweiStoreAvailable(context: Context): Boolean =
        try {
            context.packageManager.getPackageInfo("com.huawei.appmarket", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
