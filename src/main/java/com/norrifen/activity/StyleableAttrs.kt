package com.norrifen.activity

object StyleableAttrs {
    val FeedbackView = R.styleable.FeedbackView
}
