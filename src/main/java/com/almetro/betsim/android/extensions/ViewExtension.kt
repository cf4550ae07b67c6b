/*
 * Extension helpers for Android views, covering layout timing, inflation, visibility, Picasso
 * image loading, TextView compound drawables and scroll detection. The listener-based helpers
 * register on the view's ViewTreeObserver and call back later, on layout or on scroll.
 */
package com.almetro.betsim.android.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

inline fun View.onViewTreeGlobalLayoutListener(
    crossinline onListener: () -> Unit,
) {
    this.viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed before calling back so onListener runs only for the first layout pass, not
            // for every later one.
            this@onViewTreeGlobalLayoutListener.viewTreeObserver.removeOnGlobalLayoutListener(this)
            onListener()
        }
    })
}

fun ViewGroup.inflateLayout(
    @LayoutRes layout: Int
): View {
    // attachToRoot is false: the parent only supplies layout params, and the caller must add the
    // returned view itself.
    return (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        layout,
        this,
        false
    )
}

/**
 * With condition false, visible, gone and invisible leave visibility unchanged, whereas showOrHide
 * always sets it.
 */
fun View.visible(condition: Boolean = true) {
    if (condition) visibility = View.VISIBLE
}

fun View.gone(condition: Boolean = true) {
    if (condition) visibility = View.GONE
}

fun View.invisible(condition: Boolean = true) {
    if (condition) visibility = View.INVISIBLE
}

fun View.showOrHide(showIf: Boolean) {
    visibility = if (showIf) View.VISIBLE else View.GONE
}

fun ImageView.loadImageUrl(
    url: String,
    @DrawableRes placeHolderDrawable: Int? = null,
    transformation: Transformation? = null,
    scaleTypePlaceholder: ImageView.ScaleType? = null
) {
    // If Picasso's load throws, the placeholder drawable is loaded instead. With no placeholder,
    // the function returns without touching the view.
    val load = try {
        Picasso.get().load(url)
    } catch (e: Exception) {
        placeHolderDrawable?.let {
            Picasso.get().load(it)
        } ?: run {
            return
        }
    }.let { picasso ->
        transformation?.let {
            picasso.transform(it)
            picasso
        } ?: picasso
    }

    // Captures the view's current scale type so onSuccess restores it after a placeholder scale
    // type was applied.
    val scaleType = scaleType

    val callback = object : Callback {
        override fun onSuccess() {
            this@loadImageUrl.scaleType = scaleType
        }

        override fun onError(e: Exception) {

        }

    }

    // The placeholder scale type is applied only when a placeholder is given. Because onError is
    // empty, a failed load leaves that scale type in place.
    placeHolderDrawable?.let {
        scaleTypePlaceholder?.let {
            this.scaleType = scaleTypePlaceholder
        }
        load.placeholder(it)
    }
    load.into(this, callback)
}

inline fun TextView.setDrawableLeft(@DrawableRes drawable: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(
        /* left = */
        context.getDrawableSafe(drawable),
        /* top = */
        null,
        /* right = */
        null,
        /* bottom = */
        null
    )
}

inline fun TextView.setDrawableTop(@DrawableRes drawable: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(
        /* left = */
        null,
        /* top = */
        context.getDrawableSafe(drawable),
        /* right = */
        null,
        /* bottom = */
        null
    )
}

inline fun TextView.removeDrawable() {
    this.setCompoundDrawablesWithIntrinsicBounds(
        /* left = */
        null,
        /* top = */
        null,
        /* right = */
        null,
        /* bottom = */
        null
    )
}

inline fun NestedScrollView.onScrollBottom(crossinline callback: (View) -> Unit) {
    this.viewTreeObserver.addOnScrollChangedListener(object :
        ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            // Only the last child is checked, and diff is its bottom edge minus the visible
            // bottom. For example, child bottom 1500, height 800 and scrollY 700 give 0, so the
            // callback fires on every scroll event that lands exactly there.
            val view = getChildAt(childCount - 1)
            val diff = view.bottom - (height + scrollY)
            if (diff == 0) {
                callback(view)
            }
        }
    })
}
