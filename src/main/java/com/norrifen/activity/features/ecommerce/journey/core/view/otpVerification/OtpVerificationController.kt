package com.norrifen.activity.features.ecommerce.journey.core.view.otpVerification

import android.os.CountDownTimer

/** The countdown before a new code may be asked for: ticks each second with "m:ss" left. */
class OtpVerificationController {
    private var timer: CountDownTimer? = null

    fun startCountdown(time: Long, onTick: (String) -> Unit, onFinish: () -> Unit) {
        cancelCountdown()
        timer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished + 999) / 1000
                onTick(String.format("%d:%02d", seconds / 60, seconds % 60))
            }

            override fun onFinish() = onFinish()
        }.start()
    }

    fun cancelCountdown() {
        timer?.cancel()
        timer = null
    }
}
