/*
 * Pairs a socket event name with its payload kept as unparsed JSON text.
 */
package com.restaurant.core.network

data class RealtimeEvent(val name: String, val json: String)
