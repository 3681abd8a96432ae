package be.jalrato.athena.colibrio.nativebridge.channel.publicationstreamer

import be.jalrato.athena.colibrio.io.IRandomAccessDataSource
import be.jalrato.athena.colibrio.nativebridge.NativeBridge
import be.jalrato.athena.colibrio.nativebridge.NativeBridgeChannel
import org.json.JSONObject

/**
 * Serves the publication's bytes to the page from [dataSource].
 *
 * Channel id [CHANNEL_ID] ("publicationStreamer"). The page sends requests only:
 * - `{"type": "getSize"}` answers success `{"size": <long>}` (the data source's size, -1 when it
 *   is not known).
 * - `{"type": "fetchChunk", "startOffset": <long>, "endOffset": <long>}` (end exclusive) answers
 *   success `{"dataBase64": "..."}` (Base64 without line breaks) or, when the read fails,
 *   error `{"message": "..."}`.
 *
 * Any other type answers error `{"message": "..."}`.
 */
class PublicationStreamerNativeChannel(bridge: NativeBridge,
                                       private val dataSource: IRandomAccessDataSource) : NativeBridgeChannel(bridge) {
    /**
     * A getter rather than a stored property: the base class reads it during its own init, before
     * this class's fields are set.
     */
    override val channelId: String
        get() = CHANNEL_ID

    override fun handleIncomingRequest(request: JSONObject,
                                       successCb: (data: JSONObject) -> Unit,
                                       errorCb: (data: JSONObject) -> Unit) {
        when (val type = request.optString("type")) {
            REQUEST_GET_SIZE -> successCb(JSONObject().put("size", dataSource.size))
            REQUEST_FETCH_CHUNK -> fetchChunk(request, successCb, errorCb)
            else -> errorCb(errorMessage("Unknown request type '$type' in channel $CHANNEL_ID"))
        }
    }

    private fun fetchChunk(request: JSONObject,
                           successCb: (data: JSONObject) -> Unit,
                           errorCb: (data: JSONObject) -> Unit) {
        dataSource.fetchChunk(request.getLong("startOffset"), request.getLong("endOffset"),
            { dataBase64 -> successCb(JSONObject().put("dataBase64", dataBase64)) },
            { message -> errorCb(errorMessage(message)) })
    }

    private fun errorMessage(message: String) = JSONObject().put("message", message)

    companion object {
        const val CHANNEL_ID = "publicationStreamer"
        const val REQUEST_GET_SIZE = "getSize"
        const val REQUEST_FETCH_CHUNK = "fetchChunk"
    }
}
