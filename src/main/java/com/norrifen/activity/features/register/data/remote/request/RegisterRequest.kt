/*
 * Request body for user registration, sent as JSON under the keys USER_NAME, PASSWORD and EMAIL.
 * @Expose keeps each field when Gson serializes only exposed fields.
 */
package com.norrifen.activity.features.register.data.remote.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.norrifen.activity.core.platform.BaseRequest

data class RegisterRequest(
    @Expose
    @SerializedName("USER_NAME")
    var userName: String,
    @Expose
    @SerializedName("PASSWORD")
    var password: String,
    @Expose
    @SerializedName("EMAIL")
    var email: String
): BaseRequest() {
    companion object {
        /**
         * Gives a request with all three fields blank, ready to be filled through the var
         * properties.
         */
        fun empty() = RegisterRequest("","","")
    }
}
