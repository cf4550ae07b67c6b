/*
 * Carries either a success value of type T or a ServiceErrorResponse in one LiveData. Callers
 * attach separate success and error observers, and each observer ignores the other kind of value.
 */
package com.almetro.betsim.android.data.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.almetro.betsim.android.data.network.models.responses.ServiceErrorResponse

class ResponseLiveData<T> : MutableLiveData<Any>() {
    /**
     * Registers its own observer whose success lambda is empty, so only errors invoke callback; it
     * returns this so observeSuccess can be chained.
     */
    fun observeError(owner: LifecycleOwner, callback: (ServiceErrorResponse) -> Unit): ResponseLiveData<T> {
        super.observe(owner, object : Observer<Any> {
            override fun onChanged(value: Any?) {
                // The cast to T? is unchecked after erasure, so an error object passes through
                // unchanged to the type check in handleResponse.
                handleResponse({}, value as T?, callback)
            }
        })
        return this
    }

    /**
     * Uses the default no-op error callback, so a posted ServiceErrorResponse is silently skipped
     * here.
     */
    fun observeSuccess(owner: LifecycleOwner, onResponse: (T) -> Unit): ResponseLiveData<T> {
        super.observe(owner, object : Observer<Any> {
            override fun onChanged(value: Any?) {
                handleResponse(onResponse, value as T?)
            }
        })
        return this
    }

    /**
     * Null values are dropped. Errors are checked first, so a ServiceErrorResponse never reaches
     * onResponseSuccess.
     */
    private fun handleResponse(onResponseSuccess: (T) -> Unit,
                               value: T?,
                               onResponseError: (ServiceErrorResponse) -> Unit = {}) {
        if (value == null) {
            return
        }

        // Prioritize error calls
        if (value is ServiceErrorResponse) {
            onResponseError(value)
            return
        }

        onResponseSuccess(value)
    }
}
