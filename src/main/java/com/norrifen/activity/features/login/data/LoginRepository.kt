/*
 * Wraps each LoginApi call in BaseRepository.request, passing the body through with { it } and
 * using an empty response as the fallback. Quick login, ID login and resend send a plain map as
 * the body, and the other calls send typed request objects. Sign-in calls return AuthResponse,
 * register and both forgot calls return BaseResponse, and customerInfo returns
 * RetrieveCustomerInfoResponce.
 */
package com.norrifen.activity.features.login.data

import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.core.utils.device.DeviceInfo
import com.norrifen.activity.features.common.netwrok.customerProfileApi.data.response.RetrieveCustomerInfoResponce
import com.norrifen.activity.features.login.data.remote.LoginApi
import com.norrifen.activity.features.login.data.remote.request.ForgotPasswordRequest
import com.norrifen.activity.features.login.data.remote.request.ForgotUserNameRequest
import com.norrifen.activity.features.login.data.remote.request.LoginRequest
import com.norrifen.activity.features.oauth2.data.remote.request.OtpLoginRequest
import com.norrifen.activity.features.register.data.remote.request.RegisterRequest

class LoginRepository(private val api: LoginApi) : BaseRepository() {

    /**
     * The map keys become the JSON field names the backend receives.
     */
    fun quickLogin(msisdn: String, tenantId: String) =
        request(api.quickLogin(mapOf("msisdn" to msisdn, "tenantId" to tenantId)), { it }, AuthResponse())

    fun idLogin(msisdn: String, idNumber: String) =
        request(api.idLogin(mapOf("msisdn" to msisdn, "idNumber" to idNumber)), { it }, AuthResponse())

    /** The code confirms the quick-access session; the reference names the code sent. */
    fun verify(msisdn: String, otp: String, reference: String, sessionId: String) =
        request(api.verify(OtpLoginRequest(msisdnNumber = msisdn, otpToken = sessionId, pinCode = otp, transactionId = reference)), { it }, AuthResponse())

    /**
     * sessionId and reference are sent back as they were received, so the server can tell which
     * code to resend; channel is passed unchanged.
     */
    fun resend(msisdn: String, sessionId: String, reference: String, channel: String) =
        request(api.resend(mapOf("msisdn" to msisdn, "sessionId" to sessionId, "reference" to reference, "channel" to channel)), { it }, AuthResponse())

    /**
     * Every password login also sends the current DeviceInfo.
     */
    fun login(username: String, password: String) =
        request(api.login(LoginRequest(username, password, DeviceInfo.current())), { it }, AuthResponse())

    /**
     * The parameter order differs between layers: this method takes (username, email, password),
     * but RegisterRequest is built as (username, password, email).
     */
    fun register(username: String, email: String, password: String) =
        request(api.register(RegisterRequest(username, password, email)), { it }, BaseResponse())

    fun forgotPassword(msisdn: String, username: String, channel: String) =
        request(api.forgotPassword(ForgotPasswordRequest(msisdn, username, channel)), { it }, BaseResponse())

    fun forgotUserName(msisdn: String, nationalId: String, channel: String) =
        request(api.forgotUserName(ForgotUserNameRequest(msisdn, nationalId, channel)), { it }, BaseResponse())

    /**
     * The phone number travels as a query parameter of a GET request.
     */
    fun customerInfo(msisdn: String) = request(api.customerInfo(msisdn), { it }, RetrieveCustomerInfoResponce())
}
