/*
 * Keeps one Socket.IO connection and turns its server events into Kotlin flows. connect replaces
 * any earlier socket, registers listeners, then connects. disconnect removes the listeners and
 * drops the socket.
 */
package com.restaurant.core.network

import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONException
import org.json.JSONObject

class SocketManager(private val serverUrlProvider: () -> String) {
    private var socket: Socket? = null

    /**
     * There is no replay, so an event that arrives with no collector is lost. If collectors fall
     * 64 events behind, tryEmit fails and the event is dropped.
     */
    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RealtimeEvent> = _events

    private val _connected = MutableSharedFlow<Boolean>(replay = 1, extraBufferCapacity = 4)
    val connected: SharedFlow<Boolean> = _connected

    fun connect() {
        // Closing first keeps at most one socket across repeated calls. It also emits false, so a
        // first connect reports false, then true on EVENT_CONNECT.
        disconnect()
        val options = IO.Options().apply {
            reconnection = true
            reconnectionDelay = 2000
        }
        val socket = IO.socket(serverUrlProvider(), options)
        for (event in listOf("orders.changed", "menu.changed", "staff.called", "businessday.changed", "tables.changed", "waiting.changed")) {
            socket.on(event) { args ->
                val json = (args.firstOrNull() as? JSONObject)?.toString() ?: "{}"
                _events.tryEmit(RealtimeEvent(event, json))
            }
        }
        socket.on(Socket.EVENT_CONNECT) { _connected.tryEmit(true) }
        socket.on(Socket.EVENT_DISCONNECT) { _connected.tryEmit(false) }
        socket.connect()
        this.socket = socket
    }

    @Throws(JSONException::class)
    fun emitStaffCall(tableId: String, tableName: String) {
        // Does nothing if connect has not run or disconnect has since cleared the socket.
        socket?.emit(
            "staff.call",
            JSONObject().apply {
                put("tableId", tableId)
                put("tableName", tableName)
            },
        )
    }

    fun disconnect() {
        // Listeners are removed first, so connected is told false here, not by the listener.
        socket?.off()
        socket?.disconnect()
        _connected.tryEmit(false)
        socket = null
    }
}
