package com.norrifen.activity.domain.feedback.model.source

/** The feedback source sent when a screen (not the support area) asks for feedback. */
object ScreenSourceKeys {
    fun getScreenKey(): String = "Screen"
}
