/*
 * Runs a Retrofit call asynchronously and routes its outcome to either a success or a failure
 * callback. Service classes extend it and wrap each API call with callEnqueue, so transport
 * failures, HTTP errors and unreadable error bodies all reach callers as a ServiceErrorResponse.
 */
package com.almetro.betsim.android.data.network.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.almetro.betsim.android.data.network.models.base.BaseResponse
import com.almetro.betsim.android.data.network.models.responses.ServiceErrorResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

open class BaseService {
    fun <T : BaseResponse> callEnqueue(
        call: Call<T>,
        onSuccess: (T) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) {
        // One empty error object serves every failure path of this call that has no parsed error
        // body.
        val error = ServiceErrorResponse()

        call.enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                onFailure(error)
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                response.body().also {
                    // A successful status with a null body is treated as a failure rather than
                    // passed to onSuccess.
                    if (response.isSuccessful && it != null) {
                        onSuccess(it)
                    } else {
                        try {
                            // Parse the error body into a ServiceErrorResponse, falling back to the empty one
                            response.errorBody()?.let { body ->
                                Gson().fromJson(
                                    JsonParser().parse(body.charStream()).asJsonObject,
                                    ServiceErrorResponse::class.java
                                ).apply {
                                    // Whatever status the server actually returned, the parsed
                                    // error is reported with 400.
                                    status = HttpURLConnection.HTTP_BAD_REQUEST
                                    onFailure(this)
                                }
                            } ?: onFailure(error)
                        } catch (ex: Exception) {
                            // Recording is guarded on its own, so a Crashlytics problem cannot
                            // keep the failure callback from running.
                            try {
                                FirebaseCrashlytics.getInstance().recordException(ex)
                            } catch (ignored: Exception) {
                            }
                            onFailure(error)
                        }
                    }
                }
            }

        })
    }
}
