/*
 * Wraps a GregorianCalendar tied to one timezone, built from a FORMAT string, a Unix timestamp or
 * the current time in the user's timezone. Every constructor ends in init, which parses sourceDate
 * in timeZoneId and fills the cached year-to-seconds fields. The add and subtract methods change
 * the calendar in place, refresh those fields, rewrite sourceDate and return this for chaining.
 * Ordering and timestamps use the underlying instant, while isSameDay and getDateFriendly compare
 * the cached fields.
 */
package com.almetro.betsim.android.lib.utils

import android.content.Context
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.user.UserAccount
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DateUtil : Serializable  {

    companion object {
        val FORMAT: String = "yyyy-MM-dd HH:mm:ss"
        /**
         * The difference is absolute, so argument order doesn't matter, and convert truncates: 90
         * minutes in TimeUnit.HOURS gives 1.
         */
        fun getDiff(date1: DateUtil, date2: DateUtil, timeUnit: TimeUnit): Long {
            val diffInMillies = Math.abs(date1.calendar.timeInMillis - date2.calendar.timeInMillis)
            return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS)
        }
        fun getTimeZones() : Array<String> {
            return TimeZone.getAvailableIDs().map { it }.toTypedArray()
        }
        fun getDisplayNameTimeZone(id: String): String{
            val timeZone: TimeZone = TimeZone.getTimeZone(id)
            // Uses rawOffset, so daylight saving is not included. hours truncates toward zero and
            // minutes is the absolute remainder: +5:30 gives 5 and 30, shown as (GMT+5:30).
            val hours: Long = TimeUnit.MILLISECONDS.toHours(timeZone.rawOffset.toLong())
            val minutes: Long = Math.abs(
                TimeUnit.MILLISECONDS.toMinutes(timeZone.rawOffset.toLong()) -
                TimeUnit.HOURS.toMinutes(hours)
            )
            // Negative hours need no plus sign because %d prints the minus: -3:00 shows as
            // (GMT-3:00), and zero as (GMT0:00).
            return if(hours > 0) {
                String.format("(GMT+%d:%02d) %s", hours, minutes, timeZone.id)
            } else {
                String.format("(GMT%d:%02d) %s", hours, minutes, timeZone.id)
            }
        }
    }
    private var sourceDate : String
    private var timeZoneId : String
    /**
     * The JvmName keeps the generated getter from clashing with the explicit getTimezone method.
     * The same holds for timeString and timeStamp below.
     */
    @get:JvmName("getTimezoneValue")
    lateinit var timezone: TimeZone
    var calendar: GregorianCalendar
    val formatter: SimpleDateFormat

    /**
     * These are filled by setAttrs. month is zero-based as in Calendar, so January is 0.
     */
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var hour: Int = 0
    var minutes: Int = 0
    var seconds: Int = 0

    /**
     * sourceDate must match FORMAT, or the parse in init throws.
     */
    constructor(sourceDate: String, timeZoneId: String = UserAccount.timezone) : super() {
        calendar  = GregorianCalendar()
        formatter = SimpleDateFormat(FORMAT)
        this.sourceDate = sourceDate
        this.timeZoneId = timeZoneId
        init()
    }

    constructor(timestamp: Long) : super() {
        calendar  = GregorianCalendar()
        formatter = SimpleDateFormat(FORMAT)
        var format = SimpleDateFormat(FORMAT)
        format.timeZone = TimeZone.getTimeZone(UserAccount.timezone)
        // Values below 9_999_999_999 are taken as seconds, larger ones as milliseconds. The
        // instant is written as wall-clock time in the user's timezone, which init then reads in
        // the same timezone.
        sourceDate = if (timestamp < 9_999_999_999L){
            // Example: 1_700_000_000 is below the limit, so it is read as seconds and multiplied
            // by 1000.
            format.format(Date(timestamp * 1000))
        }else{
            format.format(Date(timestamp))
        }
        timeZoneId = UserAccount.timezone
        init()
    }

    constructor() {
        calendar  = GregorianCalendar()
        formatter = SimpleDateFormat(FORMAT)
        // This formats the current time in the user's timezone, which init then parses back to the
        // same instant with the milliseconds dropped.
        sourceDate = SimpleDateFormat(FORMAT).apply { timeZone = TimeZone.getTimeZone(UserAccount.timezone) }.format(GregorianCalendar().time)
        timeZoneId = UserAccount.timezone
        init()
    }

    /**
     * Call this only after calendar, formatter, sourceDate and timeZoneId are set. The formatter
     * gets the timezone before parsing, so the string is read as wall-clock time in that zone.
     */
    fun init(){
        timezone  = TimeZone.getTimeZone(timeZoneId)
        formatter.timeZone = timezone
        calendar.timeZone = timezone
        calendar.time = formatter.parse(sourceDate)
        setAttrs()
    }

    fun setAttrs(){
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minutes = calendar.get(Calendar.MINUTE)
        seconds = calendar.get(Calendar.SECOND)
    }
    
    fun addMonths(amount: Int) : DateUtil{
        calendar.add(Calendar.MONTH, amount)
        setAttrs()
        // Rewriting sourceDate from the calendar lets a later init reproduce the shifted date.
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addDays(amount: Int) : DateUtil{
        calendar.add(Calendar.DAY_OF_MONTH, amount)
        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addHours(amount: Int) : DateUtil{
        calendar.add(Calendar.HOUR, amount)
        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addMinutes(amount: Int) : DateUtil{
        calendar.add(Calendar.MINUTE, amount)
        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addSeconds(amount: Int) : DateUtil{
        calendar.add(Calendar.SECOND, amount)
        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }
    
    fun subtractDays(amount: Int) : DateUtil{
        // Adds the negated amount, so subtractDays(3) adds -3 days and rolls across month and year
        // boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, amount * -1)
        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun beforeDate(date: DateUtil): Boolean {
        // Compares instants, so the two calendars may use different timezones.
        return calendar.compareTo(date.calendar) < 0
    }

    fun afterDate(date: DateUtil) : Boolean {
        return calendar.compareTo(date.calendar) > 0
    }

    fun isSameDay(date: DateUtil) : Boolean{
        // Compares the cached local fields, so two objects in different timezones are compared by
        // their own wall-clock dates.
        return date.year == year && date.month == month && date.day == day
    }

    fun isPast() : Boolean {
        // Compares whole seconds with a new DateUtil for now, so a date within the current second
        // is neither past nor future.
        return DateUtil().getTimeStamp() > getTimeStamp()
    }

    fun isFuture() : Boolean {
        return DateUtil().getTimeStamp() < getTimeStamp()
    }
    
    fun getDateString(format: String = "dd MMMM yyyy") : String {
        var fm: SimpleDateFormat  = SimpleDateFormat(format)
        // Formats in this object's timezone, not the device default, and passes the result to
        // Util.capitalize.
        fm.timeZone = timezone
        return Util.capitalize(fm.format(calendar.time))
    }

    fun getTimezone(): TimeZone = timezone

    @get:JvmName("getTimeStringValue")
    val timeString: String get() = getTimeString()

    fun getTimeString() : String {
        // Uses a 12-hour clock with a lowercased marker, for example 03:05 pm.
        var fm: SimpleDateFormat  = SimpleDateFormat("hh:mm a")
        fm.timeZone = timezone
        return fm.format(calendar.time).lowercase(Locale.getDefault())
    }

    @get:JvmName("getTimeStampValue")
    val timeStamp: Long get() = getTimeStamp()

    fun getTimeStamp() : Long {
        // The integer division drops milliseconds, leaving whole seconds since the epoch.
        return calendar.timeInMillis.div(1000)
    }

    fun convertToTimezone(newTimeZone: TimeZone) : DateUtil{
        // Writes the same instant as wall-clock time in newTimeZone and parses it back there. The
        // new object reports that zone's fields, and this object is left unchanged.
        var format = SimpleDateFormat(FORMAT)
        format.timeZone = newTimeZone
        val dateString = format.format(this.calendar.time)
        return DateUtil(dateString, newTimeZone.id)
    }

    fun getDateFriendly(context: Context) : String{
        // Today's fields come from the user's timezone while this object keeps its own, so a date
        // in another zone is compared as its fields stand.
        if(DateUtil().isSameDay(this)){
            return context.resources.getString(R.string.ui_date_today)
        }else{
            val tomorrow = DateUtil().addDays(1)
            // Tomorrow is today plus one day in the user's timezone. Any other date falls back to
            // a weekday, month and day string.
            if(tomorrow.year == year && tomorrow.month == month && tomorrow.day == day){
                return context.resources.getString(R.string.ui_date_tomorrow)
            }else{
                return this.getDateString("EEE, MMMM dd")
            }
        }
    }

}
