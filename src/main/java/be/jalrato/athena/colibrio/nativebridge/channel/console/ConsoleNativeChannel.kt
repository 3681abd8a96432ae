package be.jalrato.athena.colibrio.nativebridge.channel.console

import android.util.Log
import be.jalrato.athena.colibrio.nativebridge.NativeBridge
import be.jalrato.athena.colibrio.nativebridge.NativeBridgeChannel
import org.json.JSONObject

/**
 * Writes the page's console output to the Android log under the tag "Colibrio".
 *
 * Channel id [CHANNEL_ID] ("console"). The page sends notifications only:
 * `{"level": "debug" | "log" | "info" | "warn" | "error", "message": "..."}`.
 * "debug" goes to [Log.d], "warn" to [Log.w], "error" to [Log.e]; "log", "info", a missing or an
 * unknown level go to [Log.i]. Requests on this channel get the default error response.
 */
class ConsoleNativeChannel(bridge: NativeBridge) : NativeBridgeChannel(bridge) {
    /**
     * A getter rather than a stored property: the base class reads it during its own init, before
     * this class's fields are set.
     */
    override val channelId: String
        get() = CHANNEL_ID

    override fun handleIncomingNotification(notification: JSONObject) {
        val message = notification.optString("message", "")
        when (notification.optString("level", "log")) {
            "debug" -> Log.d(TAG, message)
            "warn" -> Log.w(TAG, message)
            "error" -> Log.e(TAG, message)
            else -> Log.i(TAG, message)
        }
    }

    companion object {
        const val CHANNEL_ID = "console"
        private const val TAG = "Colibrio"
    }
}
