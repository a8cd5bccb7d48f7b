package com.norrifen.activity.core.utils.device

import android.os.Build

/** The phone a session runs on. */
data class DeviceInfo(val model: String, val osVersion: Int) {
    companion object {
        fun current() = DeviceInfo(Build.MODEL, Build.VERSION.SDK_INT)
    }
}
