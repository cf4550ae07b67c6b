/*
 * Base for data objects stored as Gson JSON. Subclasses supply clone, and equality and hashing
 * compare the JSON of a clone with datetime zeroed, so two copies that differ only in timestamp
 * are equal.
 */
package com.almetro.betsim.android.data.io

import com.google.gson.Gson
import java.io.Serializable

abstract class Storable : Serializable {
    /**
     * Set to the current time in milliseconds when the object is built.
     */
    var datetime: Long = System.currentTimeMillis()

    abstract fun clone(): Storable

    fun serialize(): String {
        return Gson().toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Storable) {
            return (other.serializeWithoutDatetime().equals(serializeWithoutDatetime()))
        } else {
            // Against anything that is not a Storable, this falls back to identity comparison.
            return super.equals(other)
        }
    }

    // Hashes the JSON that equals compares.
    override fun hashCode(): Int = serializeWithoutDatetime().hashCode()

    // A clone is zeroed, so the original keeps its timestamp.
    private fun serializeWithoutDatetime(): String = clone().also { it.datetime = 0 }.serialize()

    companion object {
        fun <T : Storable> deserialize(dataSerializable: String, clazz: Class<T>): T {
            return Gson().fromJson(dataSerializable, clazz)
        }
    }
}
