/*
 * Declares the backend's HTTP endpoints for Retrofit. Each method becomes a request whose relative
 * path is resolved against the base URL set in RetrofitClientInstance, and whose reply is decoded
 * by the Gson converter built there. Each method returns an unstarted Call, so nothing is sent
 * until the caller runs execute or enqueue. Calls typed Call<JSONObject> depend on the JSONObject
 * adapter registered in that Gson; all other bodies are filled straight from the named model
 * classes.
 */
package com.ixdavel.mobile.network

import com.ixdavel.mobile.data.model.DatabasePull
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.PaymentIntentResponse
import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.Device
import com.ixdavel.mobile.model.OrderExternalPayment
import com.ixdavel.mobile.model.PaymentLink
import com.ixdavel.mobile.model.PrintSetting
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.model.User
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface InterfaceAPI {

    /**
     * Requests the full, unpaged business list; when a Kotlin caller omits them, request_for and
     * nopaginate default to admin and 1.
     */
    @GET("epos/businesses/")
    fun fetchBusinessList(
        @Query("request_for") request_for: String = "admin",
        @Query("nopaginate") nopaginate: String = "1"
    ):
            Call<List<Business>>

    /**
     * The postcode fills one path segment and is URL-encoded, so a space in it is sent encoded
     * instead of splitting the path.
     */
    @GET("api/postcodes/find/{post_code}")
    fun searchPostcode(@Path("post_code") post_code: String = "") : Call<Postcode>

    @GET("epos/print-settings/")
    fun fetchPrintSetting(@Query("nopaginate") nopaginate: String = "1") :
            Call<ArrayList<PrintSetting>>

    /**
     * Every map entry becomes a form field, with each value sent as its string form, while
     * request_for stays in the query string.
     */
    @FormUrlEncoded
    @POST("epos/login/")
    fun checkSignIn(
        @Query("request_for") request_for: String = "admin",
        @FieldMap hashMap: HashMap<String, Any>
    ):
            Call<Admin>

    /**
     * Sends the distance as a single form field and reads the reply as a loose JSONObject, not a
     * typed model.
     */
    @FormUrlEncoded
    @POST("epos/delivery-charges/calculate/")
    fun fetchDeliveryCharge(@Field("distance") distance: String) : Call<JSONObject>

    /**
     * This POST carries no body; business_id and request_for travel only in the query string.
     */
    @POST("epos/database/pull")
    fun fetchDataPull(
        @Query("request_for") request_for: String = "admin",
        @Query("business_id") business_id: String = ""
    ):
            Call<DatabasePull>

    /**
     * The device id goes in the path and the token in the form body; the nullable Device type
     * leaves a missing body for the caller to handle.
     */
    @FormUrlEncoded
    @POST("epos/devices/validate/{device_id}")
    fun fetchAndValidateDevice(
        @Path("device_id") device_id: String,
        @Query("request_for") request_for: String = "admin",
        @Field("device_token") device_token: String = ""
    ):
            Call<Device?>

    @POST("epos/devices/")
    fun saveDevice(
        @Query("request_for") request_for: String = "admin",
        @Body device:Device
    ):
            Call<Device>

    /**
     * Unlike checkSignIn, this sends no request_for query, only the form fields from the map.
     */
    @FormUrlEncoded
    @POST("epos/users/login/")
    fun checkUserLogin(@FieldMap hashMap: HashMap<String, Any>): Call<User>

    /**
     * The order id is a path segment, send_push and print are query flags, and Gson sends the
     * Order as the JSON body.
     */
    @POST("epos/orders/{order_id}/")
    fun uploadOrder(
        @Path("order_id") order_id: String = "",
        @Query("send_push") send_push: String = "",
        @Query("print") print: String = "",
        @Body order: Order
    ): Call<Order>

    /**
     * Shares its path with userLogout but decodes the reply as a PrintSetting list, so the two
     * differ only in how the body is read.
     */
    @GET("epos/users/{userId}/logout")
    fun performUserLogout(@Path("userId") userId: String = ""): Call<ArrayList<PrintSetting>>

    @POST("epos/tables/status-bulk")
    fun uploadTablesStatusBulk(@Body tables: List<Table>): Call<JSONObject>

    /**
     * Retrofit rejects a null body when it builds the request, so a table must be passed even
     * though the type allows null.
     */
    @POST("epos/tables/{table_id}")
    fun updateTableStatus(
        @Path("table_id") table_id: String = "",
        @Body table: Table?
    ): Call<Any>

    /**
     * Each map entry becomes one query parameter, so the caller chooses every filter.
     */
    @GET("epos/orders/latest")
    fun fetchOrders(
        @QueryMap requestParam: HashMap<String, String>
    ): Call<ArrayList<Order>>

    @GET("epos/tables/{table_id}/")
    fun fetchTableById(
        @Path("table_id") table_id: String = ""
    ):
            Call<Table?>

    @GET("epos/orders")
    fun fetchOnlineOrders(
        @Query("request_for") request_for: String = "admin",
        @Query("nopaginate") nopaginate: String = "1",
        @Query("screen") screen: String = "dashboard"
    ): Call<List<Order>>

    @GET("epos/orders/{order_id}")
    fun fetchOrder(
        @Path("order_id") order_id: String = ""
    ): Call<Order>

    @GET("epos/users/{userId}/logout")
    fun userLogout(
        @Path("userId") userId: String = ""
    ): Call<JSONObject>

    /**
     * Form fields come straight from the map; getRecentPaymentLinks reads the same path with GET.
     */
    @FormUrlEncoded
    @POST("epos/tiffintom/payment-message/")
    fun generatePaymentLink(@FieldMap body: HashMap<String, String>): Call<PaymentLink>

    @POST("epos/external-payments/")
    fun callExternalPaymentApi( @Body externalPayment: OrderExternalPayment): Call<JSONObject>

    //for payment getway
    @FormUrlEncoded
    @POST("api/pg/payment-intent-capture")
    fun capturePaymentIntent(@FieldMap body: HashMap<String, String>): Call<Any?>

    //site setting
    @GET("epos/site-settings/")
    fun fetchSiteSettings(@Query("request_for") request_for: String = "admin", @Query("nopaginate") nopaginate:String = "1"): Call<List<SiteSetting>>

    //create payment intent
    @FormUrlEncoded
    @POST("api/pg/payment-intent")
    fun createPaymentIntent(@FieldMap body: HashMap<String, String>) : Call<PaymentIntentResponse>

    //factory reset
    @DELETE
    fun factoryReset(@Url url: String = "", @Query("business_id") business_id: String = "", @Query("device_id") device_id: String = "", @Query("device_name") device_name: String = "", @Query("sync_mode") sync_mode: String = "", @Query("user_id") user_id: String = "") : Call<JSONObject>

    /**
     * Supplies the token that RetrofitClientInstance.createConnectionToken unwraps; both ids are
     * sent as form fields.
     */
    @FormUrlEncoded
    @POST("api/pg/card-reader-connection-token")
    fun getConnectionToken(@Field("s_location_id") s_location_id: String = "", @Field("business_id") business_id: String = ""): Call<ConnectionToken>

    @GET("epos/tiffintom/payment-message/")
    fun getRecentPaymentLinks(
        @Query("business_id") business_id: String = "",
        @Query("from_date") from_date: String = "",
        @Query("to_date") to_date: String = ""
    ): Call<JSONObject>

    /**
     * The id fills the path segment before resend, and the reply is read as a JSONObject.
     */
    @GET("epos/tiffintom/payment-message/{id}/resend/")
    fun resendPaymentLink(@Path("id") id: String = ""): Call<JSONObject>
}
