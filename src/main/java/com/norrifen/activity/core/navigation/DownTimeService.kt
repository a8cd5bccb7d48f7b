/*
 * A started service that fetches the downtime JSON from CURRENT_ENV on a background thread. Back
 * on the main thread, it shows the message as a long toast when down is true, then stops itself.
 */
package com.norrifen.activity.core.navigation

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import com.google.gson.JsonParser
import com.norrifen.activity.core.environment.CURRENT_ENV
import java.net.URL
import kotlin.concurrent.thread

/** Asks the backend at CURRENT_ENV for its down-time notice and shows it when the backend is down. */
class DownTimeService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = CURRENT_ENV.trimEnd('/') + "/downtime"
        thread {
            // Any network or parse failure gives null, which is treated as not down.
            val status = runCatching { JsonParser.parseString(URL(url).readText()).asJsonObject }.getOrNull()
            Handler(Looper.getMainLooper()).post {
                if (status?.get("down")?.asBoolean == true) {
                    Toast.makeText(this, status.get("message").asString, Toast.LENGTH_LONG).show()
                }
                // stopSelf with this startId stops the service only if no later start has arrived.
                stopSelf(startId)
            }
        }
        // START_NOT_STICKY means the check is not rerun if the process is killed.
        return START_NOT_STICKY
    }
}
