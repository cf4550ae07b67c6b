package com.almetro.betsim.android.data.io

import com.google.gson.Gson
import java.io.Serializable

abstract class Storable : Serializable {
    var datetime: Long = System.currentTimeMillis()

    abstract fun clone(): Storable

    fun serialize(): String {
        return Gson().toJson(this)
    }

    /**
     * Compares JSON with datetime zeroed, so copies saved at different times still match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Storable) {
            // Clones are zeroed so both originals keep their timestamps.
            val otherCopy = other.clone()
            val me = this.clone()

            otherCopy.datetime = 0
            me.datetime = 0

            return (otherCopy.serialize().equals(me.serialize()))
        } else {
            return super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Hashes the JSON that equals compares, datetime zeroed on a clone.
        val me = this.clone()
        me.datetime = 0
        return me.serialize().hashCode()
    }

    companion object {
        fun <T : Storable> deserialize(dataSerializable: String, clazz: Class<T>): T {
            return Gson().fromJson(dataSerializable, clazz)
        }
    }
}
