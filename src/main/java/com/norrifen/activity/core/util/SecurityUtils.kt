package com.norrifen.activity.core.util

import android.content.Context
import android.os.Build
import java.io.File

object SecurityUtils {

    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    )

    /** Rooted: a test-keys system build or an su binary on the device. */
    fun isDeviceCompromised(context: Context): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}
