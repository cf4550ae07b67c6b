/*
 * Holds one user's profile, bank, settings and free-form metadata, and builds it from defaults,
 * from a Realtime Database DataSnapshot (deprecated path) or from a Firestore DocumentSnapshot.
 * Setting is a typed view over the metadata map, so its writes land in metadata, and init must run
 * after metadata is replaced so the view follows the new map. Both snapshot builders assign
 * metadata first and call init last. Saving goes through UserProfileFirestoreService and
 * UserBankFirestoreService, and the companion also answers sign-in state, builds the sign-out
 * intent and detects the country.
 */
package com.almetro.betsim.android.lib.user

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.firestore.DocumentSnapshot
import com.almetro.betsim.android.data.network.services.firestore.UserBankFirestoreService
import com.almetro.betsim.android.data.network.services.firestore.UserProfileFirestoreService
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Language
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import java.util.Locale
import java.util.TimeZone

class UserAccount(email: String, name: String, lastname: String, imageUrl: String? = null) {

    /**
     * Set by both snapshot builders but not by either constructor, so reading it earlier, as
     * bankTransactionAddBonus does, throws UninitializedPropertyAccessException.
     */
    lateinit var uid: String
    var isAnonymous: Boolean = false

    var email: String = email
    var name: String = name
    var lastname: String = lastname
    val imageUrl: String? = imageUrl

    var status: Status = Status.OPEN
    var auth_type: MutableMap<AuthType,String>? = null
    /**
     * Device timezone and language at construction time; the snapshot builders overwrite both with
     * stored values.
     */
    var timezone: String = getTimezone()

    var country: String? = null
    var lang: String = getLang()

    /**
     * Starts with available and init both equal to the configured bank_init and with exposure and
     * bonus at zero; a missing or non-numeric bank_init makes toLong throw while the object is
     * constructed.
     */
    var bank: Bank = Bank(Config.DEFAULT_SETTINGS["bank_init"].toString().toLong(), 0, Config.DEFAULT_SETTINGS["bank_init"].toString().toLong(), 0 )
    var bonus_rate: BonusRate = BonusRate()

    var invite_code: String = ""
    var instance_id: String = ""
    var odds_type: Odds.Type = Odds.Type.DECIMAL

    // Metadata vars
    var metadata: MutableMap<String,Any> = mutableMapOf()

    fun getFullName(): String { return this.name + " " + this.lastname }
    var last_login = DateUtil()

    /**
     * Wraps the same map instance as metadata, so assigning a new map to metadata leaves settings
     * reading the old one until init runs.
     */
    var settings = Setting(metadata)
    var score: Int = 0
    var tutorial: ArrayList<String> = arrayListOf()

    /**
     * Placeholder profile of "?" values, marked anonymous.
     */
    constructor() : this("?", "?", "?") {
        isAnonymous = true
    }

    fun init(){
        // Rebuild settings on top of the current metadata
        settings = Setting(metadata)
    }

    /**
     * Changes only the in-memory metadata map; note the getter's default for a missing key is
     * SLIDE, not INPUT.
     */
    fun resetSettings() {
        settings.inputType = InputType.Option.INPUT
    }

    fun update(callback: () -> Unit = {}) {
        UserProfileFirestoreService.updateProfile(this, callback)
    }

    /**
     * The given callback runs inside the service's completion callback.
     */
    fun updateMetadata(callback: () -> Unit = {}) {
        UserProfileFirestoreService.updateProfileMetadata(this) {
            callback.invoke()
        }
    }

    enum class AuthType{
        Facebook, Twitter, Google
    }

    /**
     * Both snapshot builders pass the stored bonus_rate as max and leave current at 0.
     */
    class BonusRate(var max: Int = 0, var current: Int = 0)
    enum class Status{
        OPEN
    }

    class Setting(val metadata: MutableMap<String, Any>){
        var inputType: InputType.Option
            get() {
                // A missing key means SLIDE; the stored value goes through toString, so both the
                // enum written by the setter and a string read from the database resolve through
                // valueOf.
                if (!metadata.containsKey("setting-inputtype")) return InputType.Option.SLIDE
                return InputType.Option.valueOf(metadata["setting-inputtype"].toString())
            }
            set(value) {
                metadata["setting-inputtype"] = value
            }
    }

    fun bankTransactionAddBonus(value: Long, callbackComplete: () -> Unit = {}) {

        val failure = {
            UserBankFirestoreService.runTransactionAddBonus(uid, value, {
                callbackComplete.invoke()
            }, {
                FirebaseCrashlytics.getInstance().recordException(Exception("failure:[failure] -> bankTransactionAddBonus: SetValue -> " +value + "  (User: $uid) (Bonus:${bank.bonus}) "))
            })
            FirebaseCrashlytics.getInstance().recordException(Exception("failure -> bankTransactionAddBonus: SetValue -> " +value + "  (User: $uid) (Bonus:${bank.bonus}) "))
        }
        // A committed transaction has credited the value once, whatever the cached bank holds; on
        // an error the transaction runs once more, and a second failure is only logged, so
        // callbackComplete never fires then.
        UserBankFirestoreService.runTransactionAddBonus(this.uid, value, { callbackComplete.invoke() }, failure)

    }


    companion object {

        /**
         * Get default timezone
         */
        fun getTimezone(): String {
            return TimeZone.getDefault().id
        }
        /**
         * Renamed JVM getter, because a plain getter for this property would clash with the
         * getTimezone function for Java callers; same for lang below.
         */
        @get:JvmName("getTimezoneValue") val timezone: String get() = getTimezone()

        /**
         * Get default language
         */
        fun getLang(): String {
            val locale = Locale.getDefault()
            val lang = locale.language
            // The device language is kept when it is "es" or when its lowercase form is in
            // Language.list, else "en"; for example, a device set to a language outside the list
            // gets "en".
            if (lang == "es" || Language.list.contains(lang.toLowerCase())) return lang
            return "en"
        }
        @get:JvmName("getLangValue") val lang: String get() = getLang()

        @Deprecated("")
        fun getFromDataSnapshot(data: DataSnapshot): UserAccount {


            // Missing children turn into the string "null" here, because calling toString on a
            // null value gives "null"; country, lang, invite_code and instance_id can hold that
            // text.
            val userAccount = UserAccount(
                data.child("email").value.toString(),
                data.child("name").value.toString(),
                data.child("lastname").value.toString(),
                data.child("image").value.toString()
            )

            userAccount.uid = data.child("uid").value.toString()

            userAccount.status = try { UserAccount.Status.valueOf(data.child("status").value.toString()) } catch (ex: Exception) { UserAccount.Status.OPEN }
            userAccount.country = data.child("country").value.toString()
            userAccount.lang = data.child("lang").value.toString()
            userAccount.invite_code = data.child("invite_code").value.toString()

            // Unlike the fields above, a missing timezone falls back to the device timezone
            // through the safe call.
            userAccount.timezone = data.child("timezone").value?.toString() ?: getTimezone()

            val bonusRate = try { data.child("bonus_rate").value.toString().toInt() } catch (ex: Exception) { 0 }
            userAccount.bonus_rate = UserAccount.BonusRate(bonusRate)

            userAccount.instance_id = data.child("instance_id").value.toString()

            val oddsType = try {
                Odds.Type.valueOf(data.child("odds_type").value.toString().toUpperCase())
            } catch (ex: Exception) {
                Odds.Type.DECIMAL
            }
            userAccount.odds_type = oddsType

            val auth_types = mutableMapOf<UserAccount.AuthType,String>()
            // Only AuthType names that exist as children of "auth" get an entry, keyed by the enum
            // and holding the child's value as text.
            for (type in UserAccount.AuthType.values()) if (data.child("auth").child(type.name).exists()) auth_types[type] = data.child("auth").child(type.name).value.toString()
            userAccount.auth_type = auth_types

            // Get metadata
            val metadata = mutableMapOf<String,Any>()
            // Every metadata child is copied under its key with its raw value, so numbers keep
            // whatever type the snapshot gives them.
            data.child("metadata").children.forEach { dataSnapshot ->
                metadata[dataSnapshot.key!!] = dataSnapshot.value!!
            }
            userAccount.metadata = metadata
            if (metadata.containsKey("score"))  userAccount.score = metadata["score"].toString().toInt()

            // The stored tutorial is a pipe-separated string, so "a|b" becomes ["a", "b"]; a
            // missing child reads as "null" and keeps the empty default list.
            try { data.child("tutorial").value.toString() } catch (ex: Exception) {null}?.let {
                if (it != "null") userAccount.tutorial = ArrayList(it.split("|"))
            }

            // Only this builder fills the bank; the Firestore builder keeps the constructor
            // default and leaves the bank to getBankFromDocumentSnapshot.
            userAccount.bank = getBankFromDatasnapshot(data.child("bank"))


            userAccount.init()
            return userAccount

        }
        @Deprecated("")
        fun getBankFromDatasnapshot(data: DataSnapshot): Bank {
            // Exposure is either a map whose values are summed or a single number; children 30 and
            // -50 sum to -20, which the next step clamps to 0.
            var exposure = if (data.child("exposure").hasChildren()) {
                data.child("exposure").children.sumOf { it.value.toString().toLong() }
            } else {
                try { data.child("exposure").value.toString().toLong() } catch (ex:Exception) { 0L }
            }
            exposure = if (exposure < 0) 0 else exposure

            // Unparsable available falls back to 1, unparsable init to the configured bank_init,
            // and a missing bonus to 0.
            val available = try { data.child("available").value.toString().toLong() } catch (ex: Exception) { 1L }
            val init =  try { data.child("init").value.toString().toLong() } catch (ex:Exception) { Config.DEFAULT_SETTINGS["bank_init"].toString().toLong() }
            val bonus =  data.child("bonus").value?.toString()?.toLong() ?: 0L

            return Bank(available, exposure, init, bonus)
        }

        /**
         * Missing string fields become empty strings, except country and lang, which fall back to
         * "ES" and "es".
         */
        fun getFromDocumentSnapshot(data: DocumentSnapshot): UserAccount {


            val userAccount = UserAccount(
                data.getString("email") ?: "",
                data.getString("name") ?: "",
                data.getString("lastname") ?: "",
                data.getString("image") ?: ""
            )

            userAccount.uid = data.getString("uid") ?: ""
            userAccount.status = try { UserAccount.Status.valueOf(data.getString("status") ?: UserAccount.Status.OPEN.name ) } catch (ex: Exception) { UserAccount.Status.OPEN }
            userAccount.country = data.getString("country") ?: "ES"
            userAccount.lang = data.getString("lang") ?: "es"
            userAccount.invite_code = data.getString("invite_code") ?: ""

            userAccount.timezone = data.getString("timezone") ?: getTimezone()

            val bonusRate = data.getLong("bonus_rate")?.toInt() ?: 0
            userAccount.bonus_rate = UserAccount.BonusRate(bonusRate)

            userAccount.instance_id = data.getString("instance_id") ?: ""

            val oddsType = try {
                Odds.Type.valueOf(data.getString("odds_type")?.toUpperCase() ?: Odds.Type.DECIMAL.name)
            } catch (ex: Exception) {
                Odds.Type.DECIMAL
            }
            userAccount.odds_type = oddsType


            if (data.get("auth") != null) {
                val auth_types = mutableMapOf<UserAccount.AuthType,String>()
                // The auth field is read as a map of strings, and each AuthType whose name is a
                // key gets its value, or "" for a null value.
                for (type in UserAccount.AuthType.values()) if ( (data.get("auth") as MutableMap<String, String>).containsKey(type.name)) auth_types[type] = data.get("auth").let { it as MutableMap<String, String>; it[type.name] ?: "" }
                userAccount.auth_type = auth_types
            }

            // Get metadata
            val metadata = mutableMapOf<String,Any>()
            // Copies into a fresh mutable map so that later settings writes do not touch the
            // snapshot's own map.
            if (data.contains("metadata")){
                (data.get("metadata") as MutableMap<String, Any>).forEach { map ->
                    metadata[map.key] = map.value
                }

            }
            userAccount.metadata = metadata

            if (metadata.containsKey("score"))  userAccount.score = metadata["score"].toString().toInt()

            // A missing tutorial becomes "", which splits into a one-element list holding an empty
            // string rather than an empty list.
            try { data.getString("tutorial") ?: "" } catch (ex: Exception) {null}?.let {
                if (it != "null") userAccount.tutorial = ArrayList(it.split("|"))
            }


            userAccount.init()
            return userAccount

        }

        /**
         * Reads the bank from its own document; unlike the DataSnapshot path, a missing available
         * becomes 0 and exposure is a single number, clamped to 0 when negative.
         */
        fun getBankFromDocumentSnapshot(data: DocumentSnapshot): Bank {
            val available = data.getLong("available") ?: 0L
            var exposure = data.getLong("exposure") ?: 0L
            val init = data.getLong("init") ?: Config.DEFAULT_SETTINGS["bank_init"].toString().toLong()
            val bonus = data.getLong("bonus") ?: 0L

            exposure = if (exposure < 0) 0 else exposure

            return Bank(available, exposure, init, bonus)
        }


        fun isLoggedIn(): Boolean {
            return FirebaseAuth.getInstance().currentUser != null
        }


        /**
         * Signs out at once; the caller must start the returned LoginActivity intent, which
         * carries the boolean extra "logout".
         */
        fun logout(context: Context): Intent {

            FirebaseAuth.getInstance().signOut()
            return Intent(context, LoginActivity::class.java).apply { putExtra("logout", true) }
        }

        /**
         * Tries the SIM country first, then the network country except on CDMA phones, accepts
         * only two-letter codes and uppercases them, so "es" becomes "ES"; any exception or no
         * usable code gives null.
         */
        fun getCountry(context: Context): String? {

            try {

                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                val simCountry = tm.simCountryIso
                if (simCountry != null && simCountry.length == 2) { // SIM country code is available
                    return simCountry.toLowerCase(Locale.US).toUpperCase()


                } else if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // Network country is unreliable on CDMA
                    val networkCountry = tm.networkCountryIso
                    if (networkCountry != null && networkCountry.length == 2) { // network country code is available
                        return networkCountry.toLowerCase(Locale.US).toUpperCase()

                    }
                }

            } catch (e: Exception) {}

            return null
        }

    }
}
