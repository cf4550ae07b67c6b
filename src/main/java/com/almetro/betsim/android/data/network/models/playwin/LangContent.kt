/*
 * Holds one text in four languages, keyed es, en, pt and id. It returns one of them by language
 * code and copies itself through Storable's serialize and deserialize.
 */
package com.almetro.betsim.android.data.network.models.playwin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.io.Storable
import java.io.Serializable

class LangContent: Storable(), Serializable {

    @Expose
    @SerializedName("es")
    var contentES: String = ""

    @Expose
    @SerializedName("en")
    var contentEN: String = ""

    @Expose
    @SerializedName("pt")
    var contentPT: String = ""

    @Expose
    @SerializedName("id")
    var contentID: String = ""

    /**
     * Any other code, such as "fr", falls back to contentEN.
     */
    fun getLang(lang: String):String{
        return when(lang){
            "es" -> contentES
            "pt" -> contentPT
            "id" -> contentID
            "en" -> contentEN
            else -> contentEN
        }
    }

    /**
     * Narrows the return type to LangContent, where RewardContract's clone returns Storable.
     */
    override fun clone():LangContent{
        return deserialize(serialize(), LangContent::class.java)
    }
}
