/*
 * Declares the shop's HTTP endpoints for Retrofit. Each repository method passes three things to
 * the inherited request: the call, a function applied to the response body, and a default value.
 * Callers fold the result into either a Failure or a value.
 */
package com.norrifen.activity.features.shop.data.remote

import com.norrifen.activity.core.platform.BaseRepository
import com.norrifen.activity.features.dashboard.view.dashboard.data.response.OutStandingEntity
import com.norrifen.activity.features.dashboard.view.dashboard.data.response.PostpaidOutstandingInquiryResponse
import com.norrifen.activity.features.eshop.data.Product
import com.norrifen.activity.features.shop.data.ShopSections
import com.norrifen.activity.features.shop.data.remote.response.CatalogResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

interface ShopApi {
    @GET("shop/sections") fun sections(): Call<ShopSections>
    @GET("shop/catalog") fun catalog(): Call<CatalogResponse>
    /**
     * Both arguments become query parameters; for example, products(10, true) requests
     * eshop/products?perPage=10&featured=true.
     */
    @GET("eshop/products") fun products(@Query("perPage") perPage: Int, @Query("featured") featured: Boolean): Call<ArrayList<Product>>
    @GET("eshop/cart/count") fun cartCount(@Query("cartKey") cartKey: String): Call<CartCount>
    @GET("lines/outstanding") fun outstanding(@Query("msisdn") msisdn: String): Call<OutStandingEntity>
    @GET("lines/ftth/outstanding") fun ftthOutstanding(@Query("msisdn") msisdn: String): Call<PostpaidOutstandingInquiryResponse>

    /**
     * count defaults to 0.
     */
    class CartCount(val count: Int = 0)
}

class ShopRepository(retrofit: Retrofit) : BaseRepository() {
    /**
     * Retrofit builds the implementation from the annotations once per repository, and Koin keeps
     * a single repository.
     */
    private val api = retrofit.create(ShopApi::class.java)

    fun sections() = request(api.sections(), { it }, ShopSections("", ArrayList()))
    fun catalog() = request(api.catalog(), { it }, CatalogResponse.empty())
    fun products(perPage: Int, featured: Boolean) = request(api.products(perPage, featured), { it }, ArrayList())
    /**
     * The success value is the body's count, an Int, rather than the CartCount object itself.
     */
    fun cartCount(cartKey: String) = request(api.cartCount(cartKey), { it.count }, ShopApi.CartCount())
    fun outstanding(msisdn: String) = request(api.outstanding(msisdn), { it }, OutStandingEntity())
    fun ftthOutstanding(msisdn: String) = request(api.ftthOutstanding(msisdn), { it }, PostpaidOutstandingInquiryResponse())
}
