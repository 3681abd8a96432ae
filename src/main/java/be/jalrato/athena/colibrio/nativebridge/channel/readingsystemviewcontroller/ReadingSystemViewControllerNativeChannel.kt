package be.jalrato.athena.colibrio.nativebridge.channel.readingsystemviewcontroller

import android.util.Log
import be.jalrato.athena.colibrio.nativebridge.NativeBridge
import be.jalrato.athena.colibrio.nativebridge.NativeBridgeChannel
import org.json.JSONObject

/**
 * Controls the reading view and passes the page's reader events to listeners.
 *
 * Channel id [CHANNEL_ID] ("readingSystemViewController"). Notifications only, both ways.
 *
 * Native to page:
 * - `{"type": "transferSettings", "settings": {...} | null}`: the stored settings; null when none
 *   are stored. The page then keeps its defaults.
 * - `{"type": "goToStart"}`: show the start of the publication.
 * - `{"type": "backButtonPressed"}`: the device back button was pressed; the page answers with
 *   its "back" notification.
 *
 * Page to native:
 * - `{"type": "settingsChanged", "settings": {...}}`: the settings object's JSON text goes to the
 *   [OnSettingsChangedListener]. The page also sends it once the publication is shown.
 * - `{"type": "urlClicked", "url": "..."}`: goes to the [OnUrlClickedListener].
 * - `{"type": "back"}`: the reader wants to leave; calls the [OnBackButtonPressedListener].
 *
 * Notifications of another type are logged and dropped.
 * Requests on this channel get the default error response. Listeners run on the UI thread; an
 * unset listener drops its event.
 */
class ReadingSystemViewControllerNativeChannel(bridge: NativeBridge) : NativeBridgeChannel(bridge) {

    /** Receives the reader's settings as JSON object text. */
    fun interface OnSettingsChangedListener {
        fun onSettingsChanged(settings: String)
    }

    /** Receives the url of a link clicked in the reader, as the page reports it. */
    fun interface OnUrlClickedListener {
        fun onUrlClicked(url: String)
    }

    /** Called when the reader asks to leave, mostly after [backButtonPressed]. */
    fun interface OnBackButtonPressedListener {
        fun onBackButtonPressed()
    }

    private var settingsChangedListener: OnSettingsChangedListener? = null
    private var urlClickedListener: OnUrlClickedListener? = null
    private var backButtonPressedListener: OnBackButtonPressedListener? = null

    /**
     * A getter rather than a stored property: the base class reads it during its own init, before
     * this class's fields are set.
     */
    override val channelId: String
        get() = CHANNEL_ID

    fun setOnSettingsChangedListener(listener: OnSettingsChangedListener?) {
        settingsChangedListener = listener
    }

    fun setOnUrlClickedListener(listener: OnUrlClickedListener?) {
        urlClickedListener = listener
    }

    fun setOnBackButtonPressedListener(listener: OnBackButtonPressedListener?) {
        backButtonPressedListener = listener
    }

    /**
     * Sends [settings] (JSON object text, as received by the [OnSettingsChangedListener]); with
     * none stored it sends `"settings": null` and the page keeps its defaults.
     */
    fun transferSettings(settings: String?) {
        sendNotification(JSONObject()
            .put("type", NOTIFICATION_TRANSFER_SETTINGS)
            .put("settings", if (settings == null) JSONObject.NULL else JSONObject(settings)))
    }

    fun goToStart() {
        sendNotification(JSONObject().put("type", NOTIFICATION_GO_TO_START))
    }

    fun backButtonPressed() {
        sendNotification(JSONObject().put("type", NOTIFICATION_BACK_BUTTON_PRESSED))
    }

    override fun handleIncomingNotification(notification: JSONObject) {
        when (val type = notification.optString("type")) {
            NOTIFICATION_SETTINGS_CHANGED ->
                settingsChangedListener?.onSettingsChanged(notification.getJSONObject("settings").toString())
            NOTIFICATION_URL_CLICKED -> urlClickedListener?.onUrlClicked(notification.getString("url"))
            NOTIFICATION_BACK -> backButtonPressedListener?.onBackButtonPressed()
            else -> Log.w(TAG, "Unknown notification type '$type' in channel $CHANNEL_ID")
        }
    }

    companion object {
        const val CHANNEL_ID = "readingSystemViewController"

        const val NOTIFICATION_TRANSFER_SETTINGS = "transferSettings"
        const val NOTIFICATION_GO_TO_START = "goToStart"
        const val NOTIFICATION_BACK_BUTTON_PRESSED = "backButtonPressed"

        const val NOTIFICATION_SETTINGS_CHANGED = "settingsChanged"
        const val NOTIFICATION_URL_CLICKED = "urlClicked"
        const val NOTIFICATION_BACK = "back"

        private const val TAG = "Colibrio"
    }
}
