/*
 * Groups stateless Android helpers behind companion objects, so callers use them as Util.name(...)
 * or Util.Validator.name(...) without creating an instance. The Validator methods test whole
 * strings against regular expressions. The other helpers cover number formatting, pixel and dp
 * conversion, country lookups, clipboard and browser intents, locale-specific strings and hashing.
 * The country helpers each scan Locale.getAvailableLocales() again on every call. getMapResource
 * walks an XML resource event by event and keeps its current key and value between events, so it
 * depends on the order of tags in the file.
 */
package com.almetro.betsim.android.lib.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.text.ClipboardManager
import android.text.Html
import android.text.Spanned
import android.widget.Toast
import com.almetro.betsim.android.R
import org.xmlpull.v1.XmlPullParser
import java.math.BigInteger
import java.math.RoundingMode
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.DecimalFormat
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern
import kotlin.ranges.IntRange

class Util {
    class Validator {
        companion object {
            /**
             * method is used for checking valid email id format.
             *
             * @param email the text to check
             * @return boolean true for valid false for invalid
             */
            fun isEmail(email: CharSequence): Boolean {
                val pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
                return pattern.matcher(email).matches()
            }

            fun isName(name: CharSequence): Boolean {
                // The star also accepts the empty string, so "" counts as a valid name.
                val pattern = Pattern.compile("^[a-zA-Z ]*\$")
                return pattern.matcher(name).matches()
            }

            fun isPhone(number: CharSequence): Boolean {
                // Takes an optional "(", an optional "+", 1 to 4 digits, an optional ")", then 6
                // to 12 digits; "0123456" matches as one digit plus six, while "12345" is too
                // short.
                val pattern = Pattern.compile("^\\(?\\+?[0-9]{1,4}?\\)?[0-9]{6,12}\$")
                return pattern.matcher(number).matches()
            }
        }
    }

    companion object {
        fun rand(range: IntRange): Int {
            // For 3..5 the bound is 5 - 3 + 1 = 3, nextInt gives 0..2, and the sum gives 3..5.
            val rand = Random()
            // The result runs from first to last, both included.
            return range.first + rand.nextInt(range.last - range.first + 1)
        }

        fun capitalize(text: String): String {
            // Each word has its first character upper-cased and the rest kept; the trailing space
            // added after the last word is trimmed away, so "hello world" gives "Hello World".
            val arr = text.split(" ")
            val sb = StringBuffer()
            arr.indices.forEach { i ->
                sb.append(arr[i][0].uppercaseChar())
                    .append(arr[i].substring(1))
                    .append(" ")
            }
            return sb.toString().trim { it <= ' ' }
        }

        fun convertPxToDp(context: Context, px: Int): Float {
            val scale = context.resources.displayMetrics.density
            // With a density of 2.0, 100 px becomes 50 dp.
            return px / scale
        }

        fun convertDpToPx(context: Context, dp: Int): Float {
            val scale = context.resources.displayMetrics.density
            // With a density of 2.0, 10 dp becomes 20 px.
            return dp * scale
        }

        fun formatValue(value: Long): String {
            // The pattern uses only grouping in threes and no decimals, so 1234567 prints with a
            // separator every three digits.
            val formatter = DecimalFormat("####,###,###,###,###,###")
            val result = formatter.format(value)
            // Where the default locale groups with dots, the dots are swapped for commas, so
            // "1.234.567" and "1,234,567" both come out as "1,234,567".
            return result.replace(".", ",")
        }

        fun formatValue(value: Int): String {
            return formatValue(value.toLong())
        }

        fun abbreviateValue(value: Long): String {
            val decimalFormat = DecimalFormat("#.#")
            // FLOOR with one decimal truncates instead of rounding, so 1550 gives 1.55 and prints
            // "1.5 K".
            decimalFormat.roundingMode = RoundingMode.FLOOR
            return when {
                // Values from 1,000 to 999,999 become thousands: 999999 gives 999.999, which
                // floors to "999.9 K".
                1000 <= value && 999999 >= value -> {
                    "${decimalFormat.format(value.toDouble() / 1_000)} K"
                }
                // 2500000 gives "2.5 M"; values below 1000, negatives included, fall through to
                // the plain number.
                value >= 1000000 -> {
                    "${decimalFormat.format(value.toDouble() / 1_000_000)} M"
                }
                else -> {
                    value.toString()
                }
            }
        }

        fun abbreviateValue(value: Int): String {
            return abbreviateValue(value.toLong())
        }

        fun getHtmlString(message: String): Spanned {
            // Before Android N only the single-argument fromHtml exists; from N on, the legacy
            // mode flag is passed.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Html.fromHtml(message)
            } else {
                Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
            }
        }

        fun getDisplayWidth(activity: Activity): Int {
            val display = activity.windowManager.defaultDisplay
            val size = Point()
            // getSize fills the Point in pixels; x is the width and y the height.
            display.getSize(size)
            return size.x
        }

        fun getDisplayHeight(activity: Activity): Int {
            val display = activity.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.y
        }

        fun getCountriesNameArray(): Array<String> {
            val locales = Locale.getAvailableLocales()
            val countries = HashMap<Int, String>()
            // i gives each new name the next key, so the keys run 0..count-1 with no gaps, which
            // the array fill below relies on.
            var i = 0
            for (locale in locales) {
                // Skips locales with no country and names already seen, since many locales share
                // one country.
                if (!countries.containsValue(locale.displayCountry) && locale.displayCountry.isNotEmpty()) {
                    countries[i++] = locale.displayCountry
                }
            }
            val count = countries.size
            val countryArray = Array(count){""}
            for (j in countryArray.indices) {
                countryArray[j] = countries[j].toString()
            }
            for (j in countries.keys) {
                countryArray[j] = countries[j].toString()
            }
            // The names are in the default locale's language, and the sort puts them in
            // alphabetical order.
            return countryArray.sortedArray()
        }

        fun getCountryCode(name: String): String? {
            val locales = Locale.getAvailableLocales()
            // Compares against display names in the default locale's language and returns the
            // two-letter country code of the first match, or null.
            return locales.find { it.displayCountry.contentEquals(name) }?.country
        }

        fun convertCountryISO2toISO3(code: String): String? {
            val locales = Locale.getAvailableLocales()
            // Returns the three-letter code of the first locale whose country equals the given
            // code, or null if none does.
            return locales.find { it.country.contentEquals(code) }?.isO3Country
        }

        fun getCountryName(code: String): String? {
            val locales = Locale.getAvailableLocales()
            return locales.find { it.country.contentEquals(code) }?.displayCountry
        }

        fun getCountryIcon(context: Context, country: String): Int {
            return try {
                // getIdentifier returns 0 when no drawable named, for example, flag_de exists, so
                // the check falls back to the international flag.
                val iconId = context.resources.getIdentifier("flag_${country.lowercase(Locale.getDefault())}", "drawable", context.packageName)
                if (iconId > 0) iconId else R.drawable.flag_international
            }
            catch(e: Exception) {
                R.drawable.flag_international
            }
        }

        /**
         * The whole try is the expression body: it yields true once the text is set and false if
         * any exception is thrown.
         */
        fun copyToClipboard(context: Context, text: String) = try {
            // Devices older than Honeycomb only offer the text-based clipboard; newer ones get a
            // ClipData with a label.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = text
            } else {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = ClipData.newPlainText("Message Copied", text)
                clipboard.setPrimaryClip(clip)
            }
            true
        }
        catch (e: Exception) {
            false
        }

        fun generateRandomString(len: Int, repeatChars: Boolean = true): String {
            val chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            val rnd = SecureRandom()
            var result = ""
            // past holds the characters drawn so far; its empty starting slots never equal a
            // one-character string.
            val past = Array(len){""}
            for (i in 0 until len) {
                var char: String
                do {
                    char = chars[rnd.nextInt(chars.length)].toString()
                } while (past.contains(char) && !repeatChars)
                past[i] = char
                result += char
            }
            return result
        }

        /**
         * Reads a `<map>` XML resource of `<entry key="...">value</entry>` elements.
         * A `linked="true"` attribute on the map keeps the entry order.
         */
        fun getMapResource(c: Context, resId: Int): Map<String,String>? {
            // Stays null until a map tag is read; an entry before any map tag makes the later !!
            // throw, and the catch returns null.
            var result: MutableMap<String,String>? = null
            val res: Resources = c.resources
            val parser: XmlResourceParser = res.getXml(resId)
            try {
                var eventType = parser.eventType
                var key: String? = null
                var value: String? = null
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_DOCUMENT -> {

                        }
                        XmlPullParser.START_TAG -> {
                            if (parser.name == "map") {
                                // A linked map keeps entries in file order; a plain HashMap gives
                                // no order.
                                val linked = parser.getAttributeBooleanValue(null, "linked", false)
                                result = if (linked)
                                    LinkedHashMap()
                                else
                                    HashMap<String, String>()
                            } else if (parser.name == "entry") {
                                key = parser.getAttributeValue(null, "key")
                                // An entry without a key attribute ends the whole parse with null
                                // and no partial map.
                                if (null == key) {
                                    parser.close()
                                    return null;
                                }
                            }
                        }
                        XmlPullParser.END_TAG -> {
                            if (parser.name == "entry") {
                                // An entry with no text leaves value null, so !! throws and the
                                // catch returns null; the reset afterwards keeps text between
                                // entries from being stored.
                                result!![key!!] = value!!
                                key = null
                                value = null
                            }
                        }
                        XmlPullParser.TEXT -> {
                            // Text events only count while an entry key is open, which skips
                            // whitespace between tags.
                            if (null != key) {
                                value = parser.text
                            }
                        }
                    }
                    eventType = parser.next()
                }
                parser.close()
                return result
            }
            catch (e: Exception) {
                e.printStackTrace()
                // The parser is closed on each exit path, including the early return above.
                parser.close()
                return null
            }
        }

        fun getActivity(context: Context): Activity? {
            // Follows the baseContext chain one wrapper at a time until an Activity is found; a
            // context that is not a wrapper yields null.
            return if (context is ContextWrapper)
                if (context is Activity)
                    context
                else
                    getActivity(context.baseContext)
            else
                null
        }

        fun getColor(context: Context, color: Int): Int {
            // Context.getColor exists from Marshmallow on; older versions go through Resources.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getColor(color)
            }
            else {
                context.resources.getColor(color)
            }
        }

        fun getLocaleStringResource(context: Context, resourceId: Int, requestedLocale: Locale): String {
            val result: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Works on a copy, so the context's own configuration and locale stay unchanged.
                val configuration = Configuration(context.resources.configuration)
                configuration.setLocale(requestedLocale)
                result = context.createConfigurationContext(configuration).getText(resourceId).toString()
            }
            else {
                val resources = context.resources
                val configuration = resources.configuration
                // This path changes the shared Resources configuration, so the saved locale must
                // be restored after the string is read, or later lookups would use the requested
                // locale.
                val savedLocale = configuration.locale
                configuration.locale = requestedLocale
                resources.updateConfiguration(configuration, null)
                result = resources.getString(resourceId)
                configuration.locale = savedLocale
                resources.updateConfiguration(configuration, null)
            }
            return result
        }

        fun openWebPage(context: Context, url: String) {
            try {
                val webpage = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, webpage)
                context.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                Toast.makeText(context,
                    R.string.msg_error_system_request,
                    Toast.LENGTH_LONG).show()
                anfe.printStackTrace()
            }
        }

        fun isInteger(value: String): Boolean {
            try {
                // Fails for non-digits and for values outside Int range, so "2147483648" returns
                // false.
                value.toInt()
            } catch (e: Exception) {
                return false
            }
            return true
        }

        @Throws(NoSuchAlgorithmException::class)
        fun md5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            val messageDigest = md.digest(input.toByteArray())
            // Signum 1 reads the 16 digest bytes as a positive number, so no minus sign appears.
            val no = BigInteger(1, messageDigest)
            var hashText = no.toString(16)
            // toString(16) drops leading zeros, so a digest beginning with 0x0a gives 31
            // characters and is padded back to 32.
            while (hashText.length < 32) hashText = "0$hashText"
            return hashText
        }

        fun isPackageExists(activity: Activity, packageName: String): Boolean {
            val packageManager = activity.packageManager
            // Walks the installed package list and compares names one by one; flags 0 requests no
            // extra package details.
            val packages = packageManager.getInstalledPackages(0)
            for (packageInfo in packages) {
                if (packageInfo.packageName == packageName) return true
            }
            return false
        }
    }
}
