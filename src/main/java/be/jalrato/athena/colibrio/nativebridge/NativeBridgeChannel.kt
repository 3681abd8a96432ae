package be.jalrato.athena.colibrio.nativebridge

import android.util.Log
import org.json.JSONObject

/**
 * A channel is specific to a feature or a certain functionality
 * in the SDK. You will need to create your own implementation
 * for the channel and register an instance of it in your
 * [NativeBridge].
 *
 * Each implementation of a channel will be given a unique string
 * identifier through the overridden [channelId] field.
 */
abstract class NativeBridgeChannel(private val bridge: NativeBridge) {
    /**
     * Used as the key in the bridge's channel map. It must be unique, or the later channel
     * replaces the earlier one.
     */
    abstract val channelId: String

    init {
        // Registers with the bridge while the object is still being constructed, so channelId must
        // be readable at this point.
        bridge.addChannel(this)
    }

    @Suppress("NoUnitReturn")
    open fun handleIncomingRequest(request: JSONObject,
                                   successCb:(data: JSONObject) -> Unit,
                                   errorCb: (data: JSONObject) -> Unit) {
        val errorMessage = "handleIncomingRequest() not implemented in channel $channelId"
        Log.w("Colibrio", errorMessage)
        // Sends an error back so the sender's error callback still runs.
        errorCb(JSONObject("{ \"message\": \"$errorMessage\"}"))
    }

    @Suppress("NoUnitReturn")
    open fun handleIncomingNotification(notification: JSONObject) {
        Log.w("Colibrio", "handleIncomingNotification() not implemented in channel $channelId")
    }

    protected fun sendRequest(request: JSONObject,
                              successCb:(data: JSONObject) -> Unit,
                              errorCb: (data: JSONObject) -> Unit) {
        // The bridge stamps every outgoing message with this channel's id.
        bridge.sendRequest(request, channelId, successCb, errorCb)
    }

    protected fun sendNotification(notification: JSONObject) {
        bridge.sendNotification(notification, channelId)
    }
}
