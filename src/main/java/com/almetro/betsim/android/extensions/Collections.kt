package com.almetro.betsim.android.extensions

import java.util.ArrayList

/**
 * Add an element to a list on the specified index if the condition have success. Otherwise,
 * return the current list as it is.
 */
fun <E> List<E>.addWithIndexIf(
  index: Int,
  element: E,
  condition: Boolean
): List<E> =
  if (!condition) {
    this
  } else {
    val list = ArrayList<E>()
    // Only an index in 0 until size inserts; index == size or negative returns an unchanged copy.
    // Example: [a, b], index 1, x gives [a, x, b].
    this.forEachIndexed { currentIndex, item ->
      if (currentIndex == index) {
        list.add(element)
      }
      list.add(item)
    }
    list
  }
