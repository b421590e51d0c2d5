/*
 * Declares Retrofit suspend calls over the order lifecycle: creating an order, adding items,
 * cancelling a whole order or one item, paying and voiding a payment. Other calls rearrange orders
 * by splitting one, merging orders, moving an order to another table, or taking one payment across
 * several orders. Most calls return the resulting OrderDto; split and group payment have their own
 * response types. Every filter on the list call is optional.
 */
package com.restaurant.core.network

import com.restaurant.core.model.AddItemsRequest
import com.restaurant.core.model.CancelRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.GroupPaymentRequest
import com.restaurant.core.model.GroupPaymentResponse
import com.restaurant.core.model.MergeOrderRequest
import com.restaurant.core.model.MoveTableRequest
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.PayRequest
import com.restaurant.core.model.SplitOrderRequest
import com.restaurant.core.model.SplitOrderResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderApi {
    @POST("orders")
    suspend fun create(@Body body: CreateOrderRequest): OrderDto

    @GET("orders")
    suspend fun list(
        @Query("status") status: String? = null,
        @Query("tableId") tableId: String? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("businessDayId") businessDayId: String? = null,
    ): List<OrderDto>

    @GET("orders/{id}")
    suspend fun get(@Path("id") id: String): OrderDto

    @POST("orders/{id}/items")
    suspend fun addItems(
        @Path("id") id: String,
        @Body body: AddItemsRequest,
    ): OrderDto

    @PATCH("orders/{id}/cancel")
    suspend fun cancel(
        @Path("id") id: String,
        @Body body: CancelRequest,
    ): OrderDto

    /**
     * Items are addressed by item id alone under orders/items/, so no order id is needed. Like the
     * whole-order cancel, this call takes a CancelRequest.
     */
    @PATCH("orders/items/{itemId}/cancel")
    suspend fun cancelItem(
        @Path("itemId") itemId: String,
        @Body body: CancelRequest,
    ): OrderDto

    @POST("orders/{id}/payment")
    suspend fun pay(
        @Path("id") id: String,
        @Body body: PayRequest,
    ): OrderDto

    @PATCH("orders/{id}/void-payment")
    suspend fun voidPayment(@Path("id") id: String): OrderDto

    @POST("orders/{id}/split")
    suspend fun split(
        @Path("id") id: String,
        @Body body: SplitOrderRequest,
    ): SplitOrderResponse

    @POST("orders/group-payment")
    suspend fun groupPayment(@Body body: GroupPaymentRequest): GroupPaymentResponse

    @POST("orders/{id}/merge")
    suspend fun merge(
        @Path("id") id: String,
        @Body body: MergeOrderRequest,
    ): OrderDto

    @PATCH("orders/{id}/table")
    suspend fun moveTable(
        @Path("id") id: String,
        @Body body: MoveTableRequest,
    ): OrderDto
}
