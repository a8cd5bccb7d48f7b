/*
 * Checks whether ACCESS_FINE_LOCATION is granted and asks for it with request code 7001.
 */
package com.norrifen.activity.features.location.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The location permission that the home screen uses for nearby offers. */
object LocationPermissionHelper {

    fun isGranted(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * The safe cast gives null for a Context that is not an Activity, and then no request is made.
     * The answer arrives in the activity's permission-result callback.
     */
    fun request(context: Context) {
        (context as? Activity)?.let { ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE) }
    }

    private const val REQUEST_CODE = 7001
}
