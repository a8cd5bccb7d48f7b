package com.norrifen.activity.features.login.data

/** Where the reset instructions go. */
enum class ResetType { SMS, EMAIL }
