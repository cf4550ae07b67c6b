package com.almetro.betsim.android.extensions

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

import kotlin.math.roundToLong

/**
 * Get a timestamp value from the document in seconds timestamp format. The field may be stored
 * as a [Long] (in seconds or in millis) or as a Firestore [Timestamp]; both are checked in this
 * order.
 */
fun DocumentSnapshot.getLongTimestamp(field: String): Long
{
  // A field of any other type, such as a Double, yields 0.
  var timestamp = when {
    // Long value, either in seconds or in millis.
    get(field) is Long -> getLong(field) ?: 0L

    // Firestore Timestamp value: take its seconds.
    get(field) is Timestamp -> getTimestamp(field)?.seconds ?: 0L

    // Not found.
    else -> 0L
  }

  // A timestamp with more than 10 digits is taken as millis and converted to seconds.
  if (timestamp > 9_999_999_999) {
    // Example: 12_345_678_901_234 ms becomes 12_345_678_901 s. Values up to 9_999_999_999 stay as
    // seconds.
    timestamp = (timestamp / 1000.0).roundToLong()
  }

  return timestamp
}

/**
 * Extraction of [String] from an [DocumentSnapshot] field
 */
fun DocumentSnapshot.getStringSafe(field: String, default: String = ""): String
{
  return getString(field) ?: default
}

/**
 * Extraction of [Long] from a [DocumentSnapshot] field
 */
fun DocumentSnapshot.getLongSafe(field: String, defaultValue: Long = 0L): Long
{
  return getLong(field) ?: defaultValue
}

/**
 * Extraction of [Int] from an [DocumentSnapshot] field
 */
fun DocumentSnapshot.getIntSafe(field: String, defaultValue: Int = 0): Int
{
  // toInt() truncates to the low 32 bits, so values beyond Int range wrap instead of failing.
  return getLong(field)?.toInt() ?: defaultValue
}

fun DocumentSnapshot.getDoubleSafe(field: String, defaultValue: Double = 0.0): Double
{
  return getDouble(field) ?: defaultValue
}

/**
 * Extract the content of [Boolean] type
 */
fun DocumentSnapshot.getBooleanSafe(field: String, defaultValue: Boolean): Boolean
{
  return getBoolean(field) ?: defaultValue
}
