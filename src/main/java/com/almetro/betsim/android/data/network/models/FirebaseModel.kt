/*
 * Holds a record key plus creation and update times, each wrapped in DateUtil; the setters take
 * raw long times and build a new DateUtil.
 */
package com.almetro.betsim.android.data.network.models

import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import java.io.Serializable

class FirebaseModel: Serializable {

    var keyId: String? = null

    /**
     * Both times start from App.timestampServer, read when the object is built, until a setter
     * replaces them.
     */
    private var createdAt = DateUtil(App.timestampServer)
    private var updatedAt= DateUtil(App.timestampServer)

    fun setCreatedAt(time: Long) {
        createdAt = DateUtil(time)
    }

    fun getCreatedAt(): DateUtil {
        return createdAt
    }

    fun setUpdatedAt(time: Long) {
        updatedAt = DateUtil(time)
    }

    fun getUpdatedAt(): DateUtil {
        return updatedAt
    }

}
