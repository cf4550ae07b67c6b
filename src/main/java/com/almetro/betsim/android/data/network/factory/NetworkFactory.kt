package com.almetro.betsim.android.data.network.factory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Factory class for generate HTTP clients
 */
object NetworkFactory {

    /**
     * Method for generate Retrofit client based in interface.
     * @param apiClass class where the endpoints will be defined
     * @param endpoint the base of url where to send the HTTP requests
     * @param apiKey the key to authenticate the client
     * @return Retrofit API based in class
     */
    fun <T: Any> createApi(apiClass: Class<T>, endpoint: String, apiKey: String? = null, headers: Map<String, String?> = mutableMapOf()): T {
        // Retrofit rejects a baseUrl that does not end in "/" and throws IllegalArgumentException.
        val retrofit = Retrofit.Builder().baseUrl(endpoint).addConverterFactory(GsonConverterFactory.create())
        val client = OkHttpClient.Builder()

        // Each request gets Accept: application/json, then X-API-KEY when apiKey is set, then each
        // header with a non-null value. addHeader appends, so a name that is already present is
        // sent twice.
        client.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()

                val requestBuilder = original.newBuilder()
                    .addHeader("Accept", "application/json")

                if (apiKey != null) {
                    requestBuilder.addHeader("X-API-KEY", apiKey)
                }

                headers.forEach {
                    if (it.value != null) {
                        requestBuilder.addHeader(it.key, it.value!!)
                    }
                }

                val request = requestBuilder.build()
                return chain.proceed(request)
            }
        })

        return retrofit.client(client.build()).build().create(apiClass)
    }

}
