package be.jalrato.athena.colibrio.nativebridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * The page reaches the bridge as window.__colibrioAndroid.
 */
const val JAVASCRIPT_INTERFACE_NAME = "__colibrioAndroid"

/**
 * These type strings must match exactly what the page sends and expects in the envelope's "type"
 * field.
 */
const val ENVELOPE_TYPE_BRIDGE_READY = "BRIDGE_READY"
const val ENVELOPE_TYPE_NOTIFICATION = "NOTIFICATION"
const val ENVELOPE_TYPE_REQUEST = "REQUEST"
const val ENVELOPE_TYPE_RESPONSE_ERROR = "RESPONSE_ERROR"
const val ENVELOPE_TYPE_RESPONSE_SUCCESS = "RESPONSE_SUCCESS"

/**
 * Communication bridge between Kotlin and Colibrio SDK.
 * Sets up an interface for communication between native Kotlin
 * and Colibrio SDK using JSON messages.
 *
 * The messages are exchanged through a [NativeBridgeChannel]-based API.
 * This class dispatches messages between the channels and the WebView.
 *
 * To communicate using two-way (request - response) channels, ask this class
 * to [sendRequest]. You will need to handle the incoming request on the
 * other side (i.e. in the SDK) and return a response with either success
 * or error instructions.
 *
 * You can also [sendNotification]. With a notification it's possible
 * to tell the SDK to proceed (or do something else on that channel)
 * without the need for a response.
 *
 * To receive incoming requests on this side (i.e. from the SDK),
 * override the [NativeBridgeChannel.handleIncomingRequest] method. Otherwise its default
 * behavior is to notify the sender that the "request is not implemented".
 * Override the [NativeBridgeChannel.handleIncomingNotification] method to receive
 * notifications (which have one-way communication).
 *
 * Messages sent through the bridge are JSON objects wrapped in an "envelope",
 * this envelope contains the channel to receive the message on and additional
 * internal metadata for keeping track of responses.
 */
class NativeBridge(val webView: WebView, val webViewClient: WebViewClient) {
    private val jsInterface = ColibrioJavascriptInterface()
    private val handler = Handler(Looper.getMainLooper())

    private var bridgeReady = false
    private val queuedEnvelopes = ArrayList<JSONObject>()

    private var nextId = 1L
    private val channels = HashMap<String, NativeBridgeChannel>()
    private val responseCallbacks = HashMap<Long, ChannelCallbacks>()

    /**
     * Added before any page is loaded, because a JavaScript interface only shows up in pages
     * loaded after it is added.
     */
    init {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(jsInterface, JAVASCRIPT_INTERFACE_NAME)
        webView.webViewClient = webViewClient
    }

    fun addChannel(channel: NativeBridgeChannel) {
        // A channel with the same id replaces the earlier one.
        channels[channel.channelId] = channel
    }

    fun loadWebViewByAssetPath(htmlFilePath: String, basePath: String) {
        val html = webView.context.assets.open(htmlFilePath)
            .bufferedReader().use { it.readText() }
        // The base URL makes relative links in the HTML resolve against basePath inside the
        // assets.
        webView.loadDataWithBaseURL(
            "file:///android_asset/$basePath", html, "text/html", "UTF-8", null)
    }

    internal fun sendRequest(request: JSONObject,
                             channelId: String,
                             successCb: (JSONObject) -> Unit,
                             errorCb: (JSONObject) -> Unit) {
        // The same counter numbers notifications too, so no two envelopes get the same id.
        val id = nextId++
        val envelope = createEnvelope(request, ENVELOPE_TYPE_REQUEST, id, channelId)

        // Stored before sending, so the callbacks are in place when the response comes back.
        responseCallbacks[id] = ChannelCallbacks(successCb, errorCb)
        sendEnvelope(envelope)
    }

    internal fun sendNotification(request: JSONObject, channelId: String) {
        // No callbacks are stored, so nothing waits for a reply to a notification.
        sendEnvelope(createEnvelope(request, ENVELOPE_TYPE_NOTIFICATION, nextId++, channelId))
    }

    fun destroy() {
        channels.clear()
        queuedEnvelopes.clear()

        webView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME)
    }

    /**
     * The bridge ready signal is sent by the page at some point after it
     * is loaded. This is a signal that we can now start messaging with the
     * bridge. We flush any queued envelopes that we have as well.
     */
    internal fun handleBridgeReady() {
        // Only the first ready signal flushes the queue.
        if (this.bridgeReady) return
        // Must be set before flushing, or sendEnvelope would add the queued envelopes back to the
        // queue.
        this.bridgeReady = true

        // Queued envelopes go out in the order they were queued.
        for (queuedEnvelope in queuedEnvelopes) {
            sendEnvelope(queuedEnvelope)
        }

        queuedEnvelopes.clear()
    }

    internal fun handleIncomingRequest(envelope: JSONObject) {
        val channelId = envelope.getString("channel")
        val channel = getChannelById(channelId)
        // The response goes back under the sender's id, not one from nextId.
        val requestId = envelope.getLong("id")
        if (channel == null) {
            // Answered with an error, so the page's request still completes.
            sendErrorResponse(JSONObject().put("message", "NativeBridgeChannel missing: $channelId"), requestId)
            return
        }
        // Only the first call to either callback sends a response. Later calls are ignored.
        var didSendResponse = false

        val successCb = { response: JSONObject ->
            if (!didSendResponse) {
                didSendResponse = true
                sendSuccessResponse(response, requestId)
            }
        }

        val errorCb = { response: JSONObject ->
            if (!didSendResponse) {
                didSendResponse = true
                sendErrorResponse(response, requestId)
            }
        }

        val request = envelope.getJSONObject("data")
        channel.handleIncomingRequest(request, successCb, errorCb)
    }

    internal fun handleIncomingNotification(envelope: JSONObject) {
        val channelId = envelope.getString("channel")
        val channel = getChannelById(channelId) ?: return

        val notification = envelope.getJSONObject("data")
        channel.handleIncomingNotification(notification)
    }

    internal fun handleIncomingResponse(envelope: JSONObject, envelopeType: String) {
        val requestId = envelope.getLong("id")
        // Responses with an unknown or already handled id are ignored.
        val callbacks = responseCallbacks[requestId] ?: return
        // Removed before the callback runs, so each request gets at most one callback.
        responseCallbacks.remove(requestId)

        val data = envelope.getJSONObject("data")
        // Any type other than success goes to errorCb.
        if (envelopeType == ENVELOPE_TYPE_RESPONSE_SUCCESS) {
            callbacks.successCb(data)
        } else {
            callbacks.errorCb(data)
        }
    }

    private fun getChannelById(channelId: String): NativeBridgeChannel? {
        val channel = channels[channelId]
        if (channel == null) {
            Log.w("Colibrio", "NativeBridgeChannel missing: $channelId")
        }
        return channel
    }

    private fun sendSuccessResponse(response: JSONObject, envelopeId: Long) {
        // Responses carry no channel. The other side matches them by id alone.
        val envelope = createEnvelope(response, ENVELOPE_TYPE_RESPONSE_SUCCESS, envelopeId, null)
        sendEnvelope(envelope)
    }

    private fun sendErrorResponse(response: JSONObject, envelopeId: Long) {
        val envelope = createEnvelope(response, ENVELOPE_TYPE_RESPONSE_ERROR, envelopeId, null)
        sendEnvelope(envelope)
    }

    /**
     * Everything happens in the UI thread, this ensures no wrong access
     * to webview when adding scripts and stuff.
     * When the [WebView] is ready to receive incoming messages
     * (it emits [ENVELOPE_TYPE_BRIDGE_READY] to `handleMessage`), sending
     * starts immediately. If we are not ready yet, it's queued up.
     */
    private fun sendEnvelope(envelope: JSONObject) {
        // Checked before queueing, so even queued sends must start on the UI thread.
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            throw WrongThreadException("Native bridge methods must be called on the UI thread")
        }

        if (!bridgeReady) {
            queuedEnvelopes.add(envelope)
            return
        }

        val message = envelope.toString()

        if (envelope.has("channel"))
            Log.d("Colibrio", "Sending envelope type ${envelope.getString("type")} to channel ${envelope.getString("channel")}")
        else
            Log.d("Colibrio", "Sending envelope type ${envelope.getString("type")}")

        // The envelope's JSON text is passed straight in as the call argument.
        webView.evaluateJavascript("__colibrioHandleIncomingMessage($message)", null)
    }

    private fun createEnvelope(msg: JSONObject, envelopeType: String, id: Long, channel: String?): JSONObject {
        val envelope = JSONObject()
        envelope.put("type", envelopeType)
        envelope.put("data", msg)
        envelope.put("id", id)

        if (channel != null)
            envelope.put("channel", channel)

        return envelope
    }

    /**
     * Handles incoming messages from the [WebView]'s JS environment sent using:
     * `window.__colibrioAndroid.handleMessage(...)`
     */
    internal inner class ColibrioJavascriptInterface {
        /**
         * This function should be fast. Perform hard work asynchronously.
         * For details, see [android.webkit.JavascriptInterface]
         */
        @JavascriptInterface
        fun handleMessage(json: String) {
            // JavaScript interface methods run on a WebView background thread. Posting to the main
            // looper keeps all bridge state on the UI thread and passes the check in sendEnvelope.
            handler.post {
                val envelope = JSONObject(json)
                // Types not listed here are ignored.
                when (val envelopeType = envelope.getString("type")) {
                    /** when the bridge is ready, flush the queue of envelopes */
                    ENVELOPE_TYPE_BRIDGE_READY -> handleBridgeReady()
                    ENVELOPE_TYPE_REQUEST -> handleIncomingRequest(envelope)
                    ENVELOPE_TYPE_NOTIFICATION -> handleIncomingNotification(envelope)

                    /* Replies to match a envelope */
                    ENVELOPE_TYPE_RESPONSE_SUCCESS,
                    ENVELOPE_TYPE_RESPONSE_ERROR -> handleIncomingResponse(envelope, envelopeType)
                }
            }
        }
    }
}
