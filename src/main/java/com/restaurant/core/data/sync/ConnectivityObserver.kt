/*
 * Reports whether the device has a connected network, both as a one-off check and as a flow. The
 * flow is cold: each collector registers its own default-network callback, gets the current state
 * first, and unregisters when its collection ends. Repeated equal values are dropped.
 */
package com.restaurant.core.data.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** 기기의 네트워크 연결 여부와 그 변화를 알린다. */
class ConnectivityObserver(context: Context) {
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    fun isOnline(): Boolean = manager.activeNetworkInfo?.isConnected == true

    /** Emits the current state first, then each change. */
    val online: Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(true) }
            // Losing one network may leave another connected, so the state is read again instead
            // of sending false.
            override fun onLost(network: Network) { trySend(isOnline()) }
        }
        trySend(isOnline())
        manager.registerDefaultNetworkCallback(callback)
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
