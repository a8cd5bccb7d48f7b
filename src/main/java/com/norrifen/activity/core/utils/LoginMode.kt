package com.norrifen.activity.core.utils

/** How a user signs in: with username and password, or quickly with the mobile number. */
enum class LoginMode { FULL, QUICK }
