package com.norrifen.activity.core.util

import android.app.Activity

object HuaweiMobileServicesUtils {
    /** A phone with Huawei's mobile services and without Google's. */
    fun isHmsDevice(activity: Activity?): Boolean {
        val packageManager = activity?.packageManager ?: return false
        fun installed(name: String) = runCatching { packageManager.getPackageInfo(name, 0) }.isSuccess
        return installed("com.huawei.hwid") && !installed("com.google.android.gms")
    }
}
