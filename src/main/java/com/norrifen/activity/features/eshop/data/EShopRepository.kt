/*
 * Declares the e-shop's Retrofit endpoints and wraps each one in a repository method that runs the
 * call through BaseRepository.request. Every method passes the body through unchanged with { it }
 * and gives a default-constructed instance of the response type as the fallback value. The results
 * reach the view models as an Either<Failure, T>, which they fold into LiveData. Every endpoint
 * except token sends an Authorization header, and that header is read again from NetworkConfig on
 * each call.
 */
package com.norrifen.activity.features.eshop.data

import com.norrifen.activity.core.network.NetworkConfig
import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.features.eshop.data.remote.response.SubsidySuccessResponse
import com.norrifen.activity.features.eshop.data.remote.response.VariationResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.ItemMetaResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanCheckRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanCheckSheetData
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.PlanSubmitRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.request.ValidateOtpRequest
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.AddItemResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.EShopOAuthResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.EligibilityCheckSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.OtpSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.ValidateOtpSuccessResponse
import com.norrifen.activity.features.eshop.fiberConnection.data.remote.response.VariationAttribute
import com.norrifen.activity.features.eshop.data.remote.response.SellingProduct
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** A device the e-shop host opens: the product, its attributes and its starting price. */
class DeviceResponse(val id: Int = 0, val product: SellingProduct = SellingProduct(), val attributes: List<VariationAttribute> = emptyList(), val eshopPrice: Double? = null)

interface EShopApi {
    /**
     * token is the only endpoint that sends no Authorization header, so it can run before any
     * token exists.
     */
    @POST("eshop/oauth/token") fun token(): Call<EShopOAuthResponse>
    @GET("eshop/device") fun device(@Header("Authorization") auth: String, @Query("category") category: String): Call<DeviceResponse>
    /**
     * perPage is the only paging value sent; the request carries no page index.
     */
    @GET("eshop/variations") fun variations(@Header("Authorization") auth: String, @Query("productId") productId: String, @Query("lang") lang: String, @Query("perPage") perPage: Int): Call<List<VariationResponse>>
    /**
     * cartKey goes in the query string while the cart line itself goes in the JSON body. Keep this
     * in mind when reading the argument order in addItem below.
     */
    @POST("eshop/cart/add") fun addItem(@Header("Authorization") auth: String, @Query("cartKey") cartKey: String, @Body item: PlanCheckSheetData): Call<AddItemResponse>
    @GET("eshop/subsidy") fun subsidy(@Header("Authorization") auth: String): Call<SubsidySuccessResponse>
    @POST("eshop/plan/eligibility") fun eligibility(@Header("Authorization") auth: String, @Query("lang") lang: String, @Body request: PlanCheckRequest): Call<EligibilityCheckSuccessResponse>
    @POST("eshop/plan/otp") fun sendOtp(@Header("Authorization") auth: String, @Query("lang") lang: String, @Body request: PlanSubmitRequest): Call<OtpSuccessResponse>
    @POST("eshop/plan/otp/validate") fun validateOtp(@Header("Authorization") auth: String, @Query("lang") lang: String, @Body request: ValidateOtpRequest): Call<ValidateOtpSuccessResponse>
    /**
     * All three identifiers, including the mobile number, travel as query parameters of a GET
     * request.
     */
    @GET("eshop/plan/meta") fun itemMeta(@Header("Authorization") auth: String, @Query("offerId") offerId: String, @Query("mobileNumber") mobileNumber: String, @Query("productId") productId: String): Call<ItemMetaResponse>
}

/** The e-shop's calls, each carrying the access token from NetworkConfig. */
class EShopRepository(retrofit: Retrofit) : BaseRepository() {
    /**
     * retrofit.create builds one proxy implementing EShopApi for each repository instance.
     * EShopModule makes this repository a single, so the app uses one proxy.
     */
    private val api = retrofit.create(EShopApi::class.java)
    /**
     * The header is read on every call rather than stored, so a header changed in NetworkConfig is
     * used by the next request.
     */
    private fun auth() = NetworkConfig.getAuthorizationHeader()

    /**
     * The fallback EShopOAuthResponse() has a null accessToken.
     */
    fun token() = request(api.token(), { it }, EShopOAuthResponse())
    /**
     * The fallback DeviceResponse() has id 0, an empty SellingProduct, no attributes and a null
     * eshopPrice.
     */
    fun device(category: String) = request(api.device(auth(), category), { it }, DeviceResponse())
    /**
     * The emptyList() fallback takes its element type from the call's List<VariationResponse>
     * result.
     */
    fun variations(productId: String, lang: String, perPage: Int) = request(api.variations(auth(), productId, lang, perPage), { it }, emptyList())
    /**
     * The parameter order differs between layers: this method takes (item, cartKey), but the API
     * takes (auth, cartKey, item).
     */
    fun addItem(item: PlanCheckSheetData, cartKey: String) = request(api.addItem(auth(), cartKey, item), { it }, AddItemResponse())
    fun subsidy() = request(api.subsidy(auth()), { it }, SubsidySuccessResponse())
    fun eligibility(lang: String, request: PlanCheckRequest) = request(api.eligibility(auth(), lang, request), { it }, EligibilityCheckSuccessResponse())
    fun sendOtp(lang: String, request: PlanSubmitRequest) = request(api.sendOtp(auth(), lang, request), { it }, OtpSuccessResponse())
    fun validateOtp(lang: String, request: ValidateOtpRequest) = request(api.validateOtp(auth(), lang, request), { it }, ValidateOtpSuccessResponse())
    fun itemMeta(offerId: String, mobileNumber: String, productId: String) = request(api.itemMeta(auth(), offerId, mobileNumber, productId), { it }, ItemMetaResponse())
}
