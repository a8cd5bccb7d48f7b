package com.norrifen.activity.core.navigation

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

abstract class BaseRouteActivity : AppCompatActivity() {

    /** Asks the backend at CURRENT_ENV whether it is down for maintenance. */
    fun startDownTimeService() {
        startService(Intent(this, DownTimeService::class.java))
    }
}
