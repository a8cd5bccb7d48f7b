/*
 * Builds the JSON body for an OTP login call, with Gson field names set by the annotations.
 * Defaults are evaluated each time an instance is built: device details come from the Build
 * constants, the stored language preference and the shared hWDeviceId. The nested DeviceInfo adds
 * a request timestamp.
 */
package com.norrifen.activity.features.oauth2.data.remote.request

import android.os.Build
import android.util.Log
import com.google.gson.annotations.SerializedName
import com.norrifen.activity.NorrifenApp
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.features.oauth2.domain.GrantType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

/**
 * Each new instance without an explicit transactionId gets a fresh 16-character hex value, because
 * the default expression runs on every construction.
 */
data class OtpLoginRequest(
    @SerializedName(value = "deviceInfo")
    val deviceInfo: DeviceInfo = DeviceInfo(),

    @SerializedName(value = "msisdnNumber")
    val msisdnNumber: String = "",

    @SerializedName(value = "otpToken")
    val otpToken: String = "",

    @SerializedName(value = "pinCode")
    val pinCode: String = "",

    // First 16 characters of a random UUID without dashes
    @SerializedName(value = "transactionId")
    val transactionId: String = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
) {

    /**
     * lang reads the "LANGUAGE" preference and falls back to "EN" when it is absent or null.
     */
    data class DeviceInfo(
        @SerializedName(value = "app_id")
        val appId: String = "Iconik_AND",

        @SerializedName(value = "app_version")
        val appVersion: String = "3.7.2",

        @SerializedName(value = "device_id")
        val deviceId: String = hWDeviceId,

        @SerializedName(value = "device_model")
        val deviceModel: String = Build.MODEL,

        @SerializedName(value = "ip_address")
        val ipAddress: String = "",

        @SerializedName(value = "lang")
        val lang: String = PlatformPreferences.getInstance(NorrifenApp.getInstance()).getString("LANGUAGE", "EN") ?: "EN",

        @SerializedName(value = "latitude")
        val latitude: String = "",

        @SerializedName(value = "longitude")
        val longitude: String = "",

        @SerializedName(value = "mac_address")
        val macAddress: String = "",

        @SerializedName(value = "os_type")
        val osType: String = "Android",

        @SerializedName(value = "os_version")
        val osVersion: String = Build.VERSION.SDK_INT.toString()
    ) {

        // Set to the date and time of construction, which Gson sends, and refreshed on every read
        @SerializedName("requestDate")
        var requestDate: String = SimpleDateFormat.getDateTimeInstance().format(Calendar.getInstance().time)
            get() {
                val calendar = Calendar.getInstance()
                val now = calendar.time
                val format = SimpleDateFormat.getDateTimeInstance()
                // Assigning the backing field means a value stored through the setter is
                // overwritten by the next read.
                field = format.format(now)
                Log.d(OtpLoginRequest::class.java.simpleName, "Request date: $field")
                return field
            }
    }

    companion object {
        /**
         * DeviceInfo copies this value only when it is constructed, so it must be assigned first.
         * Changing it later leaves existing instances unchanged.
         */
        var hWDeviceId: String = ""

        /**
         * Returns an OAuth2Request with only the PASSWORD grant type, not an OtpLoginRequest.
         */
        fun empty(): OAuth2Request {
            return OAuth2Request(
                GrantType.PASSWORD
            )
        }
    }
}
