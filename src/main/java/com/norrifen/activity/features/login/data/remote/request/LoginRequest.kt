/*
 * Data classes for three request bodies, each extending BaseRequest: credentials with device info,
 * msisdn with username, and msisdn with nationalId, the last two with a channel.
 */
package com.norrifen.activity.features.login.data.remote.request

import com.norrifen.activity.core.platform.BaseRequest
import com.norrifen.activity.core.utils.device.DeviceInfo

data class LoginRequest(val username: String, val password: String, val deviceInfo: DeviceInfo) : BaseRequest()

data class ForgotPasswordRequest(val msisdn: String, val username: String, val channel: String) : BaseRequest()

data class ForgotUserNameRequest(val msisdn: String, val nationalId: String, val channel: String) : BaseRequest()
