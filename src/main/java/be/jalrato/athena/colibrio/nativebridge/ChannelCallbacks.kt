/*
 * Holds the success and error handlers for one pending bridge request.
 */
package be.jalrato.athena.colibrio.nativebridge

import org.json.JSONObject

internal class ChannelCallbacks(val successCb: (JSONObject) -> Unit,
                                val errorCb: (JSONObject) -> Unit)
