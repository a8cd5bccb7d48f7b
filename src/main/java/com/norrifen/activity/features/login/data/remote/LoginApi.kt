/*
 * Declares the backend's sign-in endpoints as Retrofit calls, with paths resolved against the
 * Retrofit instance's base URL. Every endpoint is a POST with a body except customerInfo, which is
 * a GET with msisdn in the query. No Authorization header is declared here.
 */
package com.norrifen.activity.features.login.data.remote

import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseResponse
import com.norrifen.activity.features.common.netwrok.customerProfileApi.data.response.RetrieveCustomerInfoResponce
import com.norrifen.activity.features.login.data.remote.request.ForgotPasswordRequest
import com.norrifen.activity.features.login.data.remote.request.ForgotUserNameRequest
import com.norrifen.activity.features.login.data.remote.request.LoginRequest
import com.norrifen.activity.features.oauth2.data.remote.request.OtpLoginRequest
import com.norrifen.activity.features.register.data.remote.request.RegisterRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's sign-in calls. */
interface LoginApi {
    /**
     * A Map body is serialised as a JSON object whose fields are the map's keys.
     */
    @POST("auth/quick-login")
    fun quickLogin(@Body body: Map<String, String>): Call<AuthResponse>

    @POST("auth/id-login")
    fun idLogin(@Body body: Map<String, String>): Call<AuthResponse>

    @POST("auth/otp/verify")
    fun verify(@Body body: OtpLoginRequest): Call<AuthResponse>

    @POST("auth/otp/resend")
    fun resend(@Body body: Map<String, String>): Call<AuthResponse>

    @POST("auth/login")
    fun login(@Body request: LoginRequest): Call<AuthResponse>

    @POST("auth/register")
    fun register(@Body request: RegisterRequest): Call<BaseResponse>

    @POST("auth/forgot-password")
    fun forgotPassword(@Body request: ForgotPasswordRequest): Call<BaseResponse>

    @POST("auth/forgot-username")
    fun forgotUserName(@Body request: ForgotUserNameRequest): Call<BaseResponse>

    /**
     * The phone number goes in the URL's query string, not in a body.
     */
    @GET("customers")
    fun customerInfo(@Query("msisdn") msisdn: String): Call<RetrieveCustomerInfoResponce>
}
