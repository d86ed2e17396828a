/*
 * Builds and caches one shared Retrofit client and wraps the card-reader connection-token request
 * for Stripe Terminal. On its first call, getRetrofitInstance creates the OkHttp client, Gson and
 * Retrofit and stores them in fields. createConnectionToken reuses the stored retrofit, so the
 * client must be built first.
 */
package com.ixdavel.mobile.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClientInstance {
    var retrofit: Retrofit? = null
    var gson: Gson? = null

    var API_BASE_URL = "http://192.168.1.15/mobile-repair/api.php/"
    var ubsidiBuild: Boolean = true

    /**
     * Property form of getRetrofitInstance; the JvmName stops its generated getter from clashing
     * with that method's bytecode name.
     */
    @get:JvmName("retrofitInstanceProperty") val retrofitInstance get() = getRetrofitInstance()
    fun getRetrofitInstance(): Retrofit? {
        // The client is built only while the field is null, so setting retrofit to null makes the
        // next call rebuild it.
        if (retrofit == null) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // NONE level keeps request and response bodies, form fields and tokens out of the log.
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

            // Interceptors run in the order they are added, so the connectivity check comes after
            // logging and NetworkInterceptor, and its IOException fails the call before anything
            // is sent.
            val okHttpClient = OkHttpClient().newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(NetworkInterceptor())
                .addInterceptor(ConnectivityInterceptor())
                .build()


            // Lenient parsing accepts slightly malformed JSON instead of failing the whole
            // response.
            // Replies read as org.json.JSONObject (Call<JSONObject>) are parsed by org.json, which Gson cannot fill.
            gson = GsonBuilder()
                .setLenient()
                .registerTypeAdapter(JSONObject::class.java, object : TypeAdapter<JSONObject>() {
                    // Writes the object's JSON text as it stands, or a JSON null.
                    override fun write(out: JsonWriter, value: JSONObject?) { if (value == null) out.nullValue() else out.jsonValue(value.toString()) }
                    // Only a JSON object yields a JSONObject: {"ok":true} becomes one with ok set,
                    // while an array, a primitive or a null body reads as null.
                    override fun read(reader: JsonReader): JSONObject? = JsonParser.parseReader(reader).let { if (it.isJsonObject) JSONObject(it.toString()) else null }
                })
                .create();
            retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(ubsidiBaseUrl())
                .addConverterFactory(
                    GsonConverterFactory.create(
                        gson!!
                    )
                )
                .build()
        }
        return retrofit
    }
    /**
     * Reads the backend.url system property and falls back to a fixed default; Retrofit rejects a
     * base URL that does not end in a slash.
     */
    fun ubsidiBaseUrl(): String {
        return System.getProperty("backend.url", "https://api.backend.example/V2/public/")
    }

    @Throws(ConnectionTokenException::class)
    internal fun createConnectionToken(s_location_id: String, businessId: String): String {
        return try {
            // Reads the field directly, so getRetrofitInstance must already have run.
            val service = retrofit!!.create(
                    InterfaceAPI::class.java
            )
            // execute blocks the calling thread until a reply arrives or a timeout hits.
            val response = service.getConnectionToken(s_location_id, businessId).execute()
            if (response.isSuccessful && response.body() != null) {
                response.body()!!.secret
            } else {
                // A non-2xx reply or an empty body ends here.
                throw ConnectionTokenException("Creating connection token failed")
            }
        } catch (ex: IOException) {
            // Network failures, including the offline IOException from ConnectivityInterceptor,
            // are rethrown as ConnectionTokenException with the cause kept.
            throw ConnectionTokenException("Creating connection token failed", ex)
        }
    }


}
