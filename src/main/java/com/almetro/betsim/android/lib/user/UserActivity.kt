/*
 * Models one entry in a user's activity history and maps between a stored Firestore document and a
 * typed, displayable record. Each nested class implementing Type.Activity is one kind of entry: it
 * holds that kind's values, rebuilds itself from a document, exposes them as a metadata map, and
 * renders an icon, colour and formatted Spanned description. Reading goes from
 * UserActivity(DocumentSnapshot) to Type.getInstance, which matches the stored type string against
 * each kind's className and calls newIntance on the match to read the meta- prefixed fields. Any
 * unknown or missing type string falls back to Undefined.
 */
package com.almetro.betsim.android.lib.user

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import com.google.firebase.firestore.DocumentSnapshot
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.getIntSafe
import com.almetro.betsim.android.extensions.getLongTimestamp
import com.almetro.betsim.android.extensions.getStringSafe
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util

/**
 * An entry is an Activity kind plus a timestamp and document id; type and metadata default to
 * values taken from typeActivity, so creating one directly needs only the Activity. The default
 * timestamp is read from App.timestampServer each time the constructor runs without one, and keyId
 * stays empty unless it comes from a document.
 */
class UserActivity(
    val typeActivity: Type.Activity,
    val timestamp: Long = App.timestampServer,
    val keyId: String = "",
    val type: String = typeActivity.className,
    val metadata: Map<String, Any> = typeActivity.metadata
) {
    /**
     * Computed once from timestamp at construction, so it keeps that value for the life of this
     * object.
     */
    val date: DateUtil = DateUtil(timestamp)

    /**
     * Builds an entry from a stored document. A missing "type" field becomes "", which matches no
     * className and yields Undefined. keyId is the document id, and type and metadata then come
     * from the rebuilt Activity rather than being read directly.
     */
    constructor(data: DocumentSnapshot) : this(
        Type.getInstance(data.getString("type") ?: "", data),
        data.getLongTimestamp("timestamp"),
        data.id
    )

    /**
     * Namespace for every activity kind and the string-to-kind lookup. It only groups its members
     * and holds no state of its own.
     */
    class Type {
        // Contract each activity kind fulfils. className is the key stored as the document's
        // "type" and matched by getInstance, so it must be unique across kinds and must not change
        // once entries are written with it.
        interface Activity {

            /**
             * A colour int for the icon. Most kinds compute it with a getter, so the hex string is
             * parsed again on every read.
             */
            val iconColor: Int
            val icon: Int
            /**
             * Each implementation builds a new mutable map on every access, so changes made to a
             * returned map are not seen by the Activity or by later reads.
             */
            val metadata: Map<String, Any>
            /**
             * Called on a throwaway default instance chosen by getInstance. Every implementation
             * ignores the receiver's own fields and returns a new object built from the document's
             * meta- fields.
             */
            fun newIntance(meta: DocumentSnapshot): Activity
            /**
             * Compared against the stored type string by getInstance and used as the default
             * UserActivity.type.
             */
            val className: String
            /**
             * Implementations load a string resource, fill its placeholders with String.format and
             * pass the text to Util.getHtmlString to get a Spanned.
             */
            fun getDescription(context: Context): Spanned
        }

        // Marker kind with no values. Its metadata is empty and newIntance reads nothing from the
        // document.
        open class UserSignIn : Activity {

            override val iconColor get() = Color.parseColor("#a718ac")
            override val icon = R.drawable.ic_user_activity_sign_in
            /**
             * run passes the resource id in as this, so context.getString(this) resolves the
             * template with no format arguments.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_user_sign_in.run { context.getString(this) })
            /**
             * Empty but still a new mutable map per read, as the interface expects.
             */
            override val metadata get() = mutableMapOf<String, Any>()
            override fun newIntance(meta: DocumentSnapshot) = UserSignIn()
            override val className = "UserSignIn"
        }

        // Social-login kind: it reuses the shared social-login template and passes the provider
        // name as a literal into its single placeholder.
        open class UserLogInFacebook : Activity {

            override val iconColor get() = Color.parseColor("#3b5998")
            override val icon = R.drawable.ic_social_facebook
            /**
             * Same template as the other two social-login kinds; only the literal passed to format
             * differs.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_user_social_login.run { context.getString(this).format("Facebook") })
            override val metadata get() = mutableMapOf<String, Any>()
            override fun newIntance(meta: DocumentSnapshot) = UserLogInFacebook()
            override val className = "UserLogInFacebook"
        }

        open class UserLogInTwitter : Activity {

            override val iconColor get() = Color.parseColor("#00aced")
            override val icon = R.drawable.ic_social_twitter
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_user_social_login.run { context.getString(this).format("Twitter") })
            override val metadata get() = mutableMapOf<String, Any>()
            override fun newIntance(meta: DocumentSnapshot) = UserLogInTwitter()
            override val className = "UserLogInTwitter"
        }

        open class UserLogInGoogle : Activity {

            override val iconColor get() = Color.parseColor("#d62d20")
            override val icon = R.drawable.ic_social_google
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_user_social_login.run { context.getString(this).format("Google") })
            override val metadata get() = mutableMapOf<String, Any>()
            override fun newIntance(meta: DocumentSnapshot) = UserLogInGoogle()
            override val className = "UserLogInGoogle"
        }

        // Holds a starting balance. The default of 0 exists so getInstance can build a prototype
        // just to read className.
        open class BankInit(val amount: Long = 0L) : Activity {

            override val iconColor get() = Color.parseColor("#AE503A")
            override val icon = R.drawable.ic_user_activity_bank_init
            /**
             * Picks the plural form of currency_value from amount narrowed to Int, while the
             * displayed number comes from Util.formatValue on the full Long. That phrase then
             * fills the bank-init template. For example, amount 1500 selects the plural for 1500
             * and inserts formatValue(1500).
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bank_init.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount.toInt(), Util.formatValue(amount))) })
            /**
             * Written under the key "amount", and newIntance reads it back as "meta-amount". The
             * meta- prefix on read is the convention every kind in this file follows.
             */
            override val metadata get() = mutableMapOf<String, Any>("amount" to amount)
            /**
             * get returns Any?, so toString then toLong parses whatever was stored. A missing
             * field becomes the string "null", and toLong then throws NumberFormatException
             * instead of returning a default.
             */
            override fun newIntance(meta: DocumentSnapshot) = BankInit(meta.get("meta-amount").toString().toLong())
            override val className = "BankInit"
        }

        // Single-bet placement. All constructor parameters have defaults so getInstance can create
        // a prototype without a document.
        open class BetPlaced(
            val selectionName: String = "",
            val eventName: String = "",
            val marketName: String = "",
            val fee: Double = 0.0,
            val value: Long = 0L
        ) : Activity {

            override val iconColor get() = Color.parseColor("#004cdf")
            override val icon = R.drawable.ic_user_activity_bet_placed
            /**
             * Two placeholders: the staked value as a pluralised currency phrase, and the event's
             * display name from Event.CREATOR.getDisplayName. Market and selection names are kept
             * in metadata but are not used in the text.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bet_placed.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, value.toInt(), Util.formatValue(value)), Event.CREATOR.getDisplayName(context, eventName)) })
            /**
             * Keys here pair with the meta- prefixed names read in newIntance, such as "fee" and
             * "meta-fee". Renaming one side without the other breaks the round trip.
             */
            override val metadata get() = mutableMapOf<String, Any>(
                "marketName" to marketName,
                "selectionName" to selectionName,
                "eventName" to eventName,
                "fee" to fee,
                "value" to value
            )

            /**
             * Arguments are positional and follow the constructor order: selection, event, market,
             * fee, value. The two numeric fields throw NumberFormatException if they are missing
             * or not numeric; the string fields become "null" if absent.
             */
            override fun newIntance(meta: DocumentSnapshot) = BetPlaced(
                meta.get("meta-selectionName").toString(),
                meta.get("meta-eventName").toString(),
                meta.get("meta-marketName").toString(),
                meta.get("meta-fee").toString().toDouble(),
                meta.get("meta-value").toString().toLong(),
            )

            override val className = "BetPlaced"
        }

        // Multiple-bet placement. It stores a selection count instead of per-selection names.
        open class BetMultiplePlaced(
            val fee: Double = 0.0,
            val value: Long = 0L,
            val countSelections: Int = 0
        ) : Activity {

            override val iconColor get() = Color.parseColor("#6600ff")
            override val icon = R.drawable.ic_user_activity_bet_placed
            /**
             * The second placeholder is the text Bet.Multiple.CREATOR.getDisplayCount builds for
             * countSelections, after the pluralised stake.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_userAct_bet_multiple_placed.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, value.toInt(), Util.formatValue(value)), Bet.Multiple.CREATOR.getDisplayCount(context, countSelections)) })
            override val metadata get() = mutableMapOf<String, Any>(
                "fee" to fee,
                "value" to value,
                "countSelections" to countSelections
            )

            /**
             * Parses fee as Double, value as Long and countSelections as Int, in constructor
             * order.
             */
            override fun newIntance(meta: DocumentSnapshot) = BetMultiplePlaced(
                meta.get("meta-fee").toString().toDouble(),
                meta.get("meta-value").toString().toLong(),
                meta.get("meta-countSelections").toString().toInt()
            )

            override val className = "BetMultiplePlaced"
        }

        // Settled winning single bet. Note that the constructor order (revenue first) differs from
        // the metadata key order, and newIntance follows the constructor.
        open class BetWinner(
            val revenue: Long = 0L,
            val eventName: String = "",
            val marketName: String = "",
            val selectionName: String = ""
        ) : Activity {

            override val iconColor get() = Color.parseColor("#00d924")
            override val icon = R.drawable.ic_user_activity_bet_winner
            /**
             * Only revenue reaches the text. The event, market and selection fields travel through
             * metadata alone.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bet_winner.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, revenue.toInt(), Util.formatValue(revenue))) })
            override val metadata get() = mutableMapOf<String, Any>(
                "marketName" to marketName,
                "selectionName" to selectionName,
                "eventName" to eventName,
                "revenue" to revenue
            )

            /**
             * Reads revenue first to match the constructor. Swapping the string arguments would
             * silently mislabel fields, because all three are Strings.
             */
            override fun newIntance(meta: DocumentSnapshot) = BetWinner(
                meta.get("meta-revenue").toString().toLong(),
                meta.get("meta-eventName").toString(),
                meta.get("meta-marketName").toString(),
                meta.get("meta-selectionName").toString()
            )

            override val className = "BetWinner"
        }

        // Winning multiple bet: revenue plus the selection count shown through getDisplayCount.
        open class BetMultipleWinner(
            val revenue: Long = 0L,
            val countSelections: Int = 0
        ) : Activity {

            override val iconColor get() = Color.parseColor("#00CC22")
            override val icon = R.drawable.ic_user_activity_bet_winner
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bet_multiple_winner.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, revenue.toInt(), Util.formatValue(revenue)), Bet.Multiple.CREATOR.getDisplayCount(context, countSelections)) })
            override val metadata get() = mutableMapOf<String, Any>(
                "revenue" to revenue,
                "countSelections" to countSelections
            )

            override fun newIntance(meta: DocumentSnapshot) = BetMultipleWinner(
                meta.get("meta-revenue").toString().toLong(),
                meta.get("meta-countSelections").toString().toInt()
            )

            override val className = "BetMultipleWinner"
        }

        // Losing single bet. Its shape mirrors BetWinner, with spend in place of revenue.
        open class BetLoser(
            val spend: Long = 0L,
            val eventName: String = "",
            val marketName: String = "",
            val selectionName: String = ""
        ) : Activity {

            override val iconColor get() = Color.parseColor("#df0000")
            override val icon = R.drawable.ic_user_activity_bet_loser
            /**
             * The description shows only the pluralised spend.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bet_loser.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, spend.toInt(), Util.formatValue(spend))) })
            override val metadata get() = mutableMapOf<String, Any>(
                "marketName" to marketName,
                "selectionName" to selectionName,
                "eventName" to eventName,
                "spend" to spend
            )

            override fun newIntance(meta: DocumentSnapshot) = BetLoser(
                meta.get("meta-spend").toString().toLong(),
                meta.get("meta-eventName").toString(),
                meta.get("meta-marketName").toString(),
                meta.get("meta-selectionName").toString()
            )

            override val className = "BetLoser"
        }

        // Losing multiple bet: spend plus the selection count.
        open class BetMultipleLoser(
            val spend: Long = 0L,
            val countSelections: Int = 0
        ) : Activity {

            override val iconColor get() = Color.parseColor("#CF0000")
            override val icon = R.drawable.ic_user_activity_bet_loser
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bet_multiple_loser.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, spend.toInt(), Util.formatValue(spend)), Bet.Multiple.CREATOR.getDisplayCount(context, countSelections)) })
            override val metadata get() = mutableMapOf<String, Any>(
                "spend" to spend,
                "countSelections" to countSelections
            )

            override fun newIntance(meta: DocumentSnapshot) = BetMultipleLoser(
                meta.get("meta-spend").toString().toLong(),
                meta.get("meta-countSelections").toString().toInt()
            )

            override val className = "BetMultipleLoser"
        }

        // Cancelled single bet, carrying the stake and the bet's names.
        open class BetCanceled(
            val value: Long = 0L,
            val eventName: String = "",
            val marketName: String = "",
            val selectionName: String = ""
        ) : Activity {

            override val iconColor get() = Color.parseColor("#565656")
            override val icon = R.drawable.ic_user_activity_bet_canceled
            /**
             * Only value appears in the description.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bet_canceled.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, value.toInt(), Util.formatValue(value))) })
            override val metadata get() = mutableMapOf<String, Any>(
                "marketName" to marketName,
                "selectionName" to selectionName,
                "eventName" to eventName,
                "value" to value
            )

            override fun newIntance(meta: DocumentSnapshot) = BetCanceled(
                meta.get("meta-value").toString().toLong(),
                meta.get("meta-eventName").toString(),
                meta.get("meta-marketName").toString(),
                meta.get("meta-selectionName").toString()
            )

            override val className = "BetCanceled"
        }

        // Cancelled multiple bet. It carries no amount, so its template gets just the
        // selection-count text.
        open class BetMultipleCanceled(
            val countSelections: Int = 0
        ) : Activity {

            override val iconColor get() = Color.parseColor("#464646")
            override val icon = R.drawable.ic_user_activity_bet_canceled
            /**
             * The only multiple-bet description with a single placeholder, filled by
             * getDisplayCount.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bet_multiple_canceled.run { context.getString(this).format(Bet.Multiple.CREATOR.getDisplayCount(context, countSelections)) })
            override val metadata get() = mutableMapOf<String, Any>("countSelections" to countSelections)
            override fun newIntance(meta: DocumentSnapshot) = BetMultipleCanceled(meta.get("meta-countSelections").toString().toInt())
            override val className = "BetMultipleCanceled"
        }

        // Reward claim with an Int price. Metadata uses snake_case keys that differ from the
        // property names, so reads go through "meta-reward_value" and "meta-reward_name".
        open class RewardRequest(val rewardPrice: Int = 0, val rewardName: String = "") : Activity {
            /**
             * The price is already an Int, so it selects the plural form directly; it is widened
             * to Long only for Util.formatValue.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_reward_request.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, rewardPrice, Util.formatValue(rewardPrice.toLong())), rewardName) })
            override val iconColor get() = Color.parseColor("#ff5e00")
            override val metadata get() = mutableMapOf<String, Any>(
                "reward_name" to rewardName,
                "reward_value" to rewardPrice
            )

            override val icon = R.drawable.ic_user_activity_reward_request
            /**
             * Price is parsed first to match the constructor, even though the metadata map lists
             * the name first.
             */
            override fun newIntance(meta: DocumentSnapshot) = RewardRequest(
                meta.get("meta-reward_value").toString().toInt(),
                meta.get("meta-reward_name").toString()
            )

            override val className = "RewardRequest"
        }

        // Coins from a video ad. The provider defaults to a non-empty literal, but newIntance
        // always replaces it with the stored "meta-provider" text.
        open class ProfitCoinsByVideoAd(val amount: Int = 0, val provider: String = "admob") : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_video_ad.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong()))) })
            override val iconColor get() = Color.parseColor("#000000")
            override val metadata get() = mutableMapOf<String, Any>(
                "amount" to amount,
                "provider" to provider
            )

            override val icon = R.drawable.ic_user_activity_profit_coins_by_video_ad
            /**
             * If "meta-provider" is absent, provider becomes the string "null", not the default.
             */
            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByVideoAd(
                meta.get("meta-amount").toString().toInt(),
                meta.get("meta-provider").toString()
            )

            override val className = "ProfitCoinsByVideoAd"
        }

        // Coins from a quiz: a single Int amount, stored as "amount" and shown as a pluralised
        // currency phrase.
        open class ProfitCoinsByQuiz(val amount: Int = 0) : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_quiz.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong()))) })
            override val iconColor get() = Color.parseColor("#dc3545")
            override val metadata get() = mutableMapOf<String, Any>("amount" to amount)

            override val icon = R.drawable.ic_user_activity_profit_coins
            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByQuiz(meta.get("meta-amount").toString().toInt())

            override val className = "ProfitCoinsByQuiz"
        }

        // Coins credited through an offer provider; the provider name is fixed by the class, not
        // stored.
        open class ProfitCoinsByTapjoy(val amount: Int = 0) : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_tapjoy.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong()))) })
            override val iconColor get() = Color.parseColor("#eb1b22")
            override val metadata get() = mutableMapOf<String, Any>("amount" to amount)
            override val icon = R.drawable.ic_logo_tapjoy
            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByTapjoy(meta.get("meta-amount").toString().toInt())
            override val className = "ProfitCoinsByTapjoy"
        }

        // Stores both amount and total, but only amount is shown in the description.
        open class ProfitCoinsByIronSource(val amount: Int = 0, val total: Int = 0) : Activity {
            /**
             * Int amount picks the plural form; total is never passed to format.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_ironsource.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong()))) })
            override val iconColor get() = Color.parseColor("#36029a")
            override val metadata get() = mutableMapOf<String, Any>(
                "amount" to amount,
                "total" to total
            )

            override val icon = R.drawable.ic_ironsource
            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByIronSource(
                meta.get("meta-amount").toString().toInt(),
                meta.get("meta-total").toString().toInt()
            )

            override val className = "ProfitCoinsByIronSource"
        }

        // Generic coin credit. It shares the icon with the quiz, daily-bonus and offer-wall kinds
        // and the colour with ProfitCoinsByBonusDaily, so className is the only thing that tells
        // them apart.
        open class ProfitCoins(val amount: Int = 0) : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong()))) })
            override val iconColor get() = Color.parseColor("#0068cf")
            override val metadata get() = mutableMapOf<String, Any>("amount" to amount)

            override val icon = R.drawable.ic_user_activity_profit_coins
            override fun newIntance(meta: DocumentSnapshot) = ProfitCoins(meta.get("meta-amount").toString().toInt())

            override val className = "ProfitCoins"
        }

        // Daily-bonus credit. Only className and the description template distinguish it from
        // ProfitCoins.
        open class ProfitCoinsByBonusDaily(val amount: Int = 0) : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_bonus_daily.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong()))) })
            override val iconColor get() = Color.parseColor("#0068cf")
            override val metadata get() = mutableMapOf<String, Any>("amount" to amount)

            override val icon = R.drawable.ic_user_activity_profit_coins
            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByBonusDaily(meta.get("meta-amount").toString().toInt())

            override val className = "ProfitCoinsByBonusDaily"
        }

        // Coins granted through an invite. userKeyIdFrom is stored under "user_from" and is not
        // shown in the text.
        open class PurchaseInvite(val amount: Int = 0, val userKeyIdFrom: String = "") : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_purchase_invite.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong()))) })
            override val iconColor get() = Color.parseColor("#00e2c4")
            override val metadata get() = mutableMapOf<String, Any>(
                "amount" to amount,
                "user_from" to userKeyIdFrom
            )

            override val icon = R.drawable.ic_user_activity_purchase_invite
            /**
             * Amount is parsed as Int; user_from is kept as raw text, becoming "null" if absent.
             */
            override fun newIntance(meta: DocumentSnapshot) = PurchaseInvite(
                meta.get("meta-amount").toString().toInt(),
                meta.get("meta-user_from").toString()
            )

            override val className = "PurchaseInvite"
        }

        // Promo-code payout with a Long value. The code and the originating user are kept only in
        // metadata.
        open class PurchasePromoCodeRetribution(val userKeyIdFrom: String = "", val code: String = "", val value: Long = 0L) : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_purchase_promo_code_retribution.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, value.toInt(), Util.formatValue(value))) })
            override val iconColor get() = Color.parseColor("#ac30e5")
            override val metadata get() = mutableMapOf<String, Any>(
                "user_from" to userKeyIdFrom,
                "code" to code,
                "value" to value
            )

            override val icon = R.drawable.ic_user_activity_purchase_promo_code
            /**
             * Parameters are read in constructor order: user, code, then value as Long.
             */
            override fun newIntance(meta: DocumentSnapshot) = PurchasePromoCodeRetribution(
                meta.get("meta-user_from").toString(),
                meta.get("meta-code").toString(),
                meta.get("meta-value").toString().toLong()
            )

            override val className = "PurchasePromoCodeRetribution"
        }

        // Property names match the metadata keys directly, so the read keys are just those names
        // with a meta- prefix.
        open class BonusRateByInvite(val bonus_amount: Int = 0, val bonus_rate: Int = 0) : Activity {
            /**
             * The rate is rendered as its integer followed by a percent sign, so bonus_rate 10
             * fills the second placeholder with "10%".
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_bonus_rate_by_invite.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, bonus_amount, Util.formatValue(bonus_amount.toLong())), "$bonus_rate%") })
            override val iconColor get() = Color.parseColor("#fdd706")
            override val metadata get() = mutableMapOf<String, Any>(
                "bonus_amount" to bonus_amount,
                "bonus_rate" to bonus_rate
            )

            override val icon = R.drawable.ic_user_activity_bonus_rate_by_invite
            override fun newIntance(meta: DocumentSnapshot) = BonusRateByInvite(
                meta.get("meta-bonus_amount").toString().toInt(),
                meta.get("meta-bonus_rate").toString().toInt()
            )

            override val className = "BonusRateByInvite"
        }

        // Offer-wall credit. Its provider name goes into the description as the second
        // placeholder.
        open class ProfitCoinsByOfferWall(val amount: Int = 0, val provider: String = "") : Activity {
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_offerwall.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, amount, Util.formatValue(amount.toLong())), provider) })
            override val metadata get() = mutableMapOf<String, Any>(
                "amount" to amount,
                "provider" to provider
            )

            override val iconColor get() = Color.parseColor("#008080")
            /**
             * Reads through the getIntSafe and getStringSafe extensions, not through toString
             * parsing like the earlier kinds.
             */
            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByOfferWall(meta.getIntSafe("meta-amount"), meta.getStringSafe("meta-provider"))
            override val className = "ProfitCoinsByOfferWall"
            override val icon = R.drawable.ic_user_activity_profit_coins
        }

        // Competition reward. Its fields are private, so they can be seen only through metadata
        // and the description.
        open class ProfitCoinsByGameCompetition(
            private val position: Int = 0,
            private val reward: Int = 0,
            private val competitionName: String = ""
        ) : Activity {

            /**
             * Placeholders in order: pluralised reward, finishing position as a raw Int, and
             * competition name. The template's order must match this.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_game_competition.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, reward, Util.formatValue(reward.toLong())), position, competitionName) })
            override val metadata get() = mutableMapOf<String, Any>(
                "position" to position,
                "reward" to reward,
                "competition_name" to competitionName
            )

            override val iconColor get() = Color.parseColor("#ff5e00")

            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByGameCompetition(
                meta.getIntSafe("meta-position"),
                meta.getIntSafe("meta-reward"),
                meta.getStringSafe("meta-competition_name")
            )

            override val className = "ProfitCoinsByGameCompetition"
            override val icon = R.drawable.ic_user_activity_profit_game_competition
        }

        // Game-session reward: the game name, an Int reward and score, and time held as text.
        open class ProfitCoinsByGamePlay(
            val game: String = "",
            val reward: Int = 0,
            val score: Int = 0,
            val time: String = ""
        ) : Activity {
            /**
             * Util.formatValue receives reward and score as Int here. The placeholder order is
             * reward phrase, formatted score, time, game.
             */
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_profit_coins_by_game_play.run { context.getString(this).format(context.resources.getQuantityString(R.plurals.currency_value, reward, Util.formatValue(reward)), Util.formatValue(score), time, game) })
            override val metadata get() = mutableMapOf<String, Any>(
                "game" to game,
                "reward" to reward,
                "score" to score,
                "time" to time
            )

            override val iconColor get() = Color.parseColor("#fe9900")

            override fun newIntance(meta: DocumentSnapshot) = ProfitCoinsByGamePlay(
                meta.getStringSafe("meta-game"),
                meta.getIntSafe("meta-reward"),
                meta.getIntSafe("meta-score"),
                meta.getStringSafe("meta-time")
            )

            override val className = "ProfitCoinsByGamePlay"
            override val icon = R.drawable.ic_user_activity_profit_game_play
        }

        // Fallback kind for unrecognised or missing type strings. It shows a fixed description and
        // keeps no data.
        open class Undefined : Activity {

            /**
             * A plain val, unlike the getters on the other kinds, so it is evaluated once per
             * instance.
             */
            override val iconColor = Color.GRAY
            override val icon = R.drawable.ic_time
            override fun getDescription(context: Context) = Util.getHtmlString(R.string.attr_useract_undefined.run { context.getString(this) })
            override val metadata get() = mutableMapOf<String, Any>()
            /**
             * Returns a new Undefined without reading the document, so unknown entries never throw
             * while being parsed.
             */
            override fun newIntance(meta: DocumentSnapshot): Activity = Undefined()
            override val className = "Undefined"
        }

        // Holds the only lookup from a stored type string to an activity kind.
        companion object {
            /**
             * Each branch builds a default-valued prototype just to read its className, and the
             * first match wins. Its newIntance then reads the real values from meta. For example,
             * "BetLoser" matches the BetLoser() branch and yields BetLoser(meta-spend,
             * meta-eventName, meta-marketName, meta-selectionName). A new kind must be added both
             * as a class and as a branch here, or its entries load as Undefined.
             */
            fun getInstance(classNameType: String, meta: DocumentSnapshot): Activity = when (classNameType) {
                UserSignIn().className -> UserSignIn()
                UserLogInFacebook().className -> UserLogInFacebook()
                UserLogInTwitter().className -> UserLogInTwitter()
                UserLogInGoogle().className -> UserLogInGoogle()
                BankInit().className -> BankInit()
                BetPlaced().className -> BetPlaced()
                BetWinner().className -> BetWinner()
                BetLoser().className -> BetLoser()
                BetCanceled().className -> BetCanceled()
                BetMultiplePlaced().className -> BetMultiplePlaced()
                BetMultipleWinner().className -> BetMultipleWinner()
                BetMultipleLoser().className -> BetMultipleLoser()
                BetMultipleCanceled().className -> BetMultipleCanceled()
                RewardRequest().className -> RewardRequest()
                ProfitCoinsByVideoAd().className -> ProfitCoinsByVideoAd()
                ProfitCoinsByQuiz().className -> ProfitCoinsByQuiz()
                ProfitCoinsByTapjoy().className -> ProfitCoinsByTapjoy()
                ProfitCoinsByIronSource().className -> ProfitCoinsByIronSource()
                ProfitCoins().className -> ProfitCoins()
                ProfitCoinsByBonusDaily().className -> ProfitCoinsByBonusDaily()
                PurchaseInvite().className -> PurchaseInvite()
                BonusRateByInvite().className -> BonusRateByInvite()
                PurchasePromoCodeRetribution().className -> PurchasePromoCodeRetribution()
                ProfitCoinsByOfferWall().className -> ProfitCoinsByOfferWall()
                ProfitCoinsByGameCompetition().className -> ProfitCoinsByGameCompetition()
                ProfitCoinsByGamePlay().className -> ProfitCoinsByGamePlay()
                else -> Undefined()
            }.newIntance(meta)
        }
    }
}
