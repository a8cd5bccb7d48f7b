package com.norrifen.activity.features.login.data

/** What the user has forgotten. */
enum class ForgotType { PASSWORD, USERNAME }
