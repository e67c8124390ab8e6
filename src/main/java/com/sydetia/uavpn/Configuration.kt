/*
 * Holds the allowed MTU and MRU ranges with their defaults, plus the control buffer size.
 */
package com.sydetia.uavpn

const val MIN_MTU: Int = 68
const val MAX_MTU: Int = 2000
const val DEFAULT_MTU = 1500

const val MIN_MRU: Int = 68
const val MAX_MRU: Int = 2000
const val DEFAULT_MRU: Int = 1500

const val CONTROL_BUFFER_SIZE = 1500
