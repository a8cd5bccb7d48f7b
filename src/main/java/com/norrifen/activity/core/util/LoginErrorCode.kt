package com.norrifen.activity.core.util

/** Backend error codes the sign-in screens treat on their own. MBE_301: wrong username or password. */
enum class LoginErrorCode { MBE_301 }
