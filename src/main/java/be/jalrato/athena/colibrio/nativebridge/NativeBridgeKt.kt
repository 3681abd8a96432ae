@file:JvmName("NativeBridgeKt")

package be.jalrato.athena.colibrio.nativebridge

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
