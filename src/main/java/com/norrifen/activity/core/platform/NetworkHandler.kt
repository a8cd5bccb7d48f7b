/*
 * Asks ConnectionHelper about connectivity with the given context each time isConnected is read.
 */
package com.norrifen.activity.core.platform

import android.content.Context
import com.norrifen.activity.core.util.ConnectionHelper

class NetworkHandler(private val context: Context) {
    val isConnected: Boolean? get() = ConnectionHelper.isInternetConnected(context)
}
