/*
 * Adds Context helpers for finding the hosting activity, opening links, loading colors and
 * drawables, looking up strings by a built name, and delayed callbacks. The color and drawable
 * helpers use the newer framework call from API 23 and the deprecated one below it.
 */
package com.almetro.betsim.android.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.Handler

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.almetro.betsim.android.lib.utils.Util

/**
 * Throws when Util.getActivity yields null, so use this only from a context backed by an activity.
 */
val Context.activity: Activity
  get() = Util.getActivity(this) ?: throw Exception("Activity not found in context!")

/**
 * The property above already compiles to a JVM getter named getActivity, so this function is
 * renamed to avoid a signature clash.
 */
@JvmName("findActivity")
fun Context.getActivity(): Activity = activity

fun Context.openUrl(url: String)
{
  val intent = Intent(Intent.ACTION_VIEW)
  intent.data = Uri.parse(url)

  startActivity(intent)
}

@Suppress("DEPRECATION")
fun Context.getColorSafe(@ColorRes color: Int): Int
{
  return if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
    getColor(color)
  } else {
    resources.getColor(color)
  }
}

fun Context.getColorListSafe(@ColorRes color: Int): ColorStateList?
{
  return ContextCompat.getColorStateList(this, color)
}

@Suppress("DEPRECATION")
fun Context.getDrawableSafe(
  @DrawableRes drawable: Int,
  theme: Resources.Theme? = null
): Drawable
{
  return if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
    resources.getDrawable(drawable, theme)
  } else {
    resources.getDrawable(drawable)
  }
}

fun Context.buildStringId(formatId: String, argId: String, defaultTextResource: Int): String
{
  return try {
    // For example, "title_" plus "easy" looks up R.string.title_easy; an unknown name gives id 0,
    // getString(0) throws, and the default text is returned instead.
    val stringId = resources.getIdentifier(formatId + argId, "string", this.packageName)
    this.resources.getString(stringId)
  } catch (e: Exception) {
    getString(defaultTextResource)
  }
}

/**
 * Launch a callback method after a period of delay.
 */
fun Context.postDelayed(delay: Long, callback: () -> Unit)
{
  // Handler() binds to the calling thread's looper and fails on a thread without one.
  Handler().postDelayed({ callback() }, delay)
}
