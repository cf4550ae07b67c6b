/*
 * Moves fragment arguments in and out of Bundles. bundleOf writes each pair with the put method
 * that matches the value's runtime class, and withArguments attaches that bundle to a fragment.
 * args returns a BundleExtractorDelegate whose lambda reads a key back through extractFromBundle,
 * which checks the value's type. The key defaults to the property name.
 */
package com.almetro.betsim.android.extensions

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.almetro.betsim.android.ui.delegates.BundleExtractorDelegate

import java.io.Serializable

import kotlin.properties.ReadWriteProperty

/**
 * Build a bundle object with a list of pairs.
 */
fun bundleOf(vararg params: Pair<String, Any?>) = Bundle().apply {
  params.forEach { param ->
    val key = param.first
    val value = param.second

    // Branch order matters: String is matched before CharSequence and Parcelable before
    // Serializable, so a value of both kinds uses the first matching put. A null value is stored
    // with putSerializable, so the key is still present.
    when (value) {
      null -> putSerializable(key, null)
      is Boolean -> putBoolean(key, value)
      is Byte -> putByte(key, value)
      is Char -> putChar(key, value)
      is Short -> putShort(key, value)
      is Int -> putInt(key, value)
      is Long -> putLong(key, value)
      is Float -> putFloat(key, value)
      is Double -> putDouble(key, value)
      is String -> putString(key, value)
      is CharSequence -> putCharSequence(key, value)
      is Parcelable -> putParcelable(key, value)
      is Serializable -> putSerializable(key, value)
      is BooleanArray -> putBooleanArray(key, value)
      is ByteArray -> putByteArray(key, value)
      is CharArray -> putCharArray(key, value)
      is DoubleArray -> putDoubleArray(key, value)
      is FloatArray -> putFloatArray(key, value)
      is IntArray -> putIntArray(key, value)
      is LongArray -> putLongArray(key, value)
      is Array<*> -> when {
        // Arrays are matched by their runtime component type, so an Array<Any> holding strings
        // matches no branch and throws.
        value.isArrayOf<Parcelable>() -> putParcelableArray(key, value as Array<Parcelable>)
        value.isArrayOf<CharSequence>() -> putCharSequenceArray(key, value as Array<CharSequence>)
        value.isArrayOf<String>() -> putStringArray(key, value as Array<String>)
        else -> throw RuntimeException("Unsupported bundle component (${value.javaClass})")
      }
      is ShortArray -> putShortArray(key, value)
      is Bundle -> putBundle(key, value)
      else -> throw RuntimeException("Unsupported bundle component (${value.javaClass})")
    }
  }
}

/**
 * Extract a value from a bundle
 */
inline fun <reified T> extractFromBundle(
  bundle: Bundle?,
  key: String? = null,
  defaultValue: T? = null
): T?
{
  // A missing key or a stored null falls back to defaultValue.
  val result = bundle?.get(key) ?: defaultValue
  // Because T is reified, this check runs at runtime; for example, an Int stored under the key and
  // read as String throws here instead of failing later.
  if (result != null && result !is T) {
    throw ClassCastException("Property for $key has different class type")
  }
  return result as T?
}

/**
 * Add bundle arguments to the fragment.
 */
fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any>): T =
  this.apply { arguments = bundleOf(*params) }

/**
 * Inject the value from the [Bundle] safely
 */
inline fun <reified T> Fragment.args(
  key: String? = null,
  defaultValue: T? = null
): ReadWriteProperty<Fragment, T?> {
  // When no key is given, the property name is used, so `val id: Long? by args()` reads the
  // argument "id".
  return BundleExtractorDelegate { thisRef, property ->
    val argumentKey = key ?: property.name
    extractFromBundle(thisRef.arguments, argumentKey, defaultValue)
  }
}
