/*
 * Base for paged network responses: Gson fills these mutable fields from the paging keys and a
 * typed result list, and each field keeps its default when the JSON omits it.
 */
package com.almetro.betsim.android.data.network.models.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

abstract class PaginationResponse<T> : BaseResponse() {
    @Expose
    @SerializedName("pages")
    var pages: Int = 0

    @Expose
    @SerializedName("per_page")
    var perPage: Int = 0

    @Expose
    @SerializedName("total_result")
    var totalResult: Int = 0

    /**
     * Defaults to 400 rather than the zero used by the count fields.
     */
    @Expose
    @SerializedName("status")
    var status: Int = 400

    @Expose
    @SerializedName("result")
    var result: List<T> = listOf()

    @Expose
    @SerializedName("current_page")
    var currentPage: Int = 1

    @Expose
    @SerializedName("next_page_url")
    var nextPageUrl: String = ""

}
