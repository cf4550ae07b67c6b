/*
 * Models an FAQ topic and its items, built from a Firebase snapshot, a cached JSON object or a
 * Parcel. Topics and items sort by their order field. The Parcel path writes the name, image
 * reference and order, then the item list as one serialized ArrayList, and the reading constructor
 * must consume them in that same sequence.
 */
package com.almetro.betsim.android.lib.admin.support

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import java.io.Serializable

class TopicFAQ(
        val name: String = "?",
        val imageRef: String = "",
        val order: Int = 1
): Comparable<TopicFAQ>, Parcelable, Cacheable {
        /**
         * Starts empty and is filled by the snapshot, JSON and Parcel paths after the primary
         * constructor runs.
         */
        var items = ArrayList<Item>()

        constructor(snapshot: DataSnapshot):
                this(
                        snapshot.child("name").value?.toString() ?: "?",
                        snapshot.child("image").value?.toString() ?: "",
                        snapshot.child("order").value?.toString()?.toInt() ?: 1)
        {
                // Items keep the snapshot's child order; sorting by order is left to Comparable.
                for (itemSnapshot in snapshot.child("list").children) {
                        items.add(Item(itemSnapshot))
                }
        }

        constructor(parcel: Parcel) : this(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt()) {
                // Replaces the empty list with the serialized ArrayList that writeToParcel writes
                // last.
                this.items = parcel.readSerializable() as ArrayList<Item>
        }

        /**
         * Ignores this instance and returns a new topic; absent fields fall back to the same
         * defaults as the snapshot constructor.
         */
        override fun build(jsonObject: JsonObject): Cacheable {

                val name = jsonObject.get("name")?.asString ?: "?"
                val image = jsonObject.get("image")?.asString ?: ""
                val order = jsonObject.get("order")?.asInt ?: 1

                val result = TopicFAQ(name, image, order)

                val list = jsonObject.get("list")?.asJsonObject ?: JsonObject()
                val keys = list.keySet()

                for (k in keys) {
                        val item = list.getAsJsonObject(k)
                        val itemName = item?.get("name")?.asString ?: "?"
                        val description = item!!.get("description")?.asString ?: "?"
                        val itemOrder = item.get("order")?.asInt ?: 1

                        result.items.add(Item(itemName, description, itemOrder))
                }

                return result
        }

        /**
         * Compares by the order field only, so two topics with order 2 compare as equal and give
         * 0.
         */
        override fun compareTo(other: TopicFAQ) = order.compareTo(other.order)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(name)
                parcel.writeString(imageRef)
                parcel.writeInt(order)
                parcel.writeSerializable(items)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<TopicFAQ> {
                override fun createFromParcel(parcel: Parcel): TopicFAQ {
                        return TopicFAQ(parcel)
                }

                override fun newArray(size: Int): Array<TopicFAQ?> {
                        return arrayOfNulls(size)
                }
        }

        class Item(
                val name: String,
                val description: String,
                val order: Int
        ): Comparable<Item>, Serializable {
                /**
                 * Unlike the topic, absent name or description become the text "null", and an
                 * absent order fails toInt.
                 */
                constructor(snapshot: DataSnapshot):
                        this(
                                "${snapshot.child("name").value}",
                                "${snapshot.child("description").value}",
                                "${snapshot.child("order").value}".toInt()
                        )

                override fun compareTo(other: Item) = order.compareTo(other.order)
        }
}
