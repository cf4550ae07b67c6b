/*
 * Common supertype for network response models; it declares no members.
 */
package com.almetro.betsim.android.data.network.models.base

abstract class BaseResponse
