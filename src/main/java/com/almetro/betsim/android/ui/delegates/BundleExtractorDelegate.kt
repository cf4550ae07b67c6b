/*
 * A read-write property delegate that runs the initializer on the first read and caches the
 * result; a later setValue replaces the cached value.
 */
package com.almetro.betsim.android.ui.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BundleExtractorDelegate<R, T>(
    private val initializer: (thisRef: R, property: KProperty<*>) -> T,
) : ReadWriteProperty<R, T> {
  private var value: Any? = EMPTY

  override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
    this.value = value
  }

  override fun getValue(thisRef: R, property: KProperty<*>): T {
    if (value == EMPTY) {
      value = initializer(thisRef, property)
    }
    @Suppress("unchecked_cast")
    return value as T
  }

  /**
   * Sentinel that no T can equal, so a null result from the initializer still counts as computed.
   */
  private object EMPTY
}
