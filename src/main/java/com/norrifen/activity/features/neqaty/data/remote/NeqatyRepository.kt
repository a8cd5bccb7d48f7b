/*
 * Retrofit calls for the loyalty points backend, wrapped by a repository that fills in the request
 * bodies. Every endpoint is a POST whose body is a string map, so a null argument such as msisdn
 * becomes a null map value. Each repository method passes the Call, a mapping of the response and
 * a default value to BaseRepository.request and returns what that gives back. Only sendPin changes
 * the response: its map is reduced to one Boolean.
 */
package com.norrifen.activity.features.neqaty.data.remote

import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.features.neqaty.data.remote.response.NeqatyItem
import com.norrifen.activity.features.neqaty.data.remote.response.NeqatyTransactionResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface NeqatyApi {
    @POST("api/neqaty/transactions")
    fun transactions(@Body request: Map<String, String?>): Call<NeqatyTransactionResponse>

    @POST("api/neqaty/item")
    fun item(@Body request: Map<String, String?>): Call<NeqatyItem>

    @POST("api/neqaty/redeem")
    fun redeem(@Body request: Map<String, String?>): Call<NeqatyTransactionResponse>

    @POST("api/neqaty/souq/pin")
    fun sendPin(@Body request: Map<String, String?>): Call<Map<String, Boolean>>
}

class NeqatyRepository(retrofit: Retrofit) : BaseRepository() {
    /**
     * Created on the first call, so no Retrofit proxy is built until the repository is used.
     */
    private val api by lazy { retrofit.create(NeqatyApi::class.java) }

    fun transactions(msisdn: String?, type: String, startDate: String?, endDate: String?) =
        request(api.transactions(mapOf("msisdn" to msisdn, "type" to type, "startDate" to startDate, "endDate" to endDate)), { it }, NeqatyTransactionResponse())

    fun item(itemId: String) = request(api.item(mapOf("itemId" to itemId)), { it }, NeqatyItem())

    fun redeem(msisdn: String?, itemId: String) = request(api.redeem(mapOf("msisdn" to msisdn, "itemId" to itemId)), { it }, NeqatyTransactionResponse())

    /**
     * The answer is true only when the map holds "pinSent" with the value true; a missing key or
     * false gives false.
     */
    fun sendPin(userId: String?, msisdn: String?, channel: String, subService: String) =
        request(api.sendPin(mapOf("userId" to userId, "msisdn" to msisdn, "channel" to channel, "subService" to subService)), { it["pinSent"] == true }, emptyMap())
}
